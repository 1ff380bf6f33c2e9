package com.nordabex.meituan.view.httptext;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.nordabex.meituan.emoji.EmoParser;

/**
 * Chat text: "[name]" emoji keys are shown as their images and web addresses become links that
 * open when tapped. getText() still gives the text as sent.
 */
public class HttpTextView extends AppCompatTextView {

    public HttpTextView(Context context) {
        super(context);
    }

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrlText(String text) {
        SpannableStringBuilder content = EmoParser.parseContent(getContext(), text == null ? "" : text);
        if (Linkify.addLinks(content, Linkify.WEB_URLS)) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setText(content);
    }
}
