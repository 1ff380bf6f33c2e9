/*
 * Turns text with bracketed emoji codes into styled text, and holds two lazily built lookup tables
 * over the faces listed in the face.json asset. parseContent walks each bracketed match, copies
 * the text before it, and wraps the code in an image span when its face name resolves to a
 * face_<id> mipmap resource; any other code stays as plain text. getNameFaceMap keys faces by name
 * for parsing, while getKeyFaceMap keys them by id for the grid view. Each table is parsed from
 * the asset once and kept in a static field for later calls.
 */
package com.nordabex.meituan.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.nordabex.meituan.utils.FastjsonHelper;

public class EmoParser {
    public static SpannableStringBuilder parseContent(Context context, String content) {
        Map<String, Face> nameMap = getNameFaceMap(context);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        //所有表情
        String pattern = "\\[(.*?)\\]";
        Pattern emojiPattern = Pattern.compile(pattern);

        //遍历出到现在为止匹配中的全部表情
        Matcher matcher = emojiPattern.matcher(content);
        while (matcher.find()) {//已发现
            String key = matcher.group();//返回已发现的表情符
            // content is cut after each match while the matcher keeps scanning the original
            // string, so indexOf finds this match near the head of the remaining text.
            int start = content.indexOf(key);

            //1.如果表情前面有一般文字，先添加到SpannableStringBuilder，再添加表情
            if (start > 0) {//判断看看前面有没有文字
                spannableStringBuilder.append(content.substring(0, start));
            }
            //新的content,为表情符后的新内容
            content = content.substring(start + key.length(), content.length());
            int resId;
            String value = "";
            try {
                // The whole bracketed key, brackets included, is the face name that gets looked
                // up; an unknown name throws here and the exception is ignored.
                value = "face_" + nameMap.get(key).getFace_id();
            } catch (Exception e) {
            }
            //2.按表情键值对，获取对应的表情资源id
            resId = context.getResources().getIdentifier(value, "mipmap", context.getPackageName());

            int emoSize = (int) (context.getResources().getDisplayMetrics().density * 20.0f);
            //3.如果resId有效，生成ImageSpan并生成SpannableString；否则直接添加文本
            //4.SpannableStringBuilder一直在append
            if (resId != 0) {
                Drawable drawable = context.getResources().getDrawable(resId);
                drawable.setBounds(0, 0, emoSize, emoSize);
                ImageSpan imageSpan = new ImageSpan(drawable);
                // The span covers the original key text, so the builder still holds the bracketed
                // code under the image. Example: "hi[a]yo" appends "hi", then the span over "[a]",
                // then "yo" after the loop.
                SpannableString spannableString = new SpannableString(key);
                spannableString.setSpan(imageSpan, 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString);
            } else {
                spannableStringBuilder.append(key);
            }
        }
        //5.最末尾没到表情关键字尾部的文本也需要添加到SpannableStringBuilder
        if (content.length() > 0) {//末尾如果有文本，添加到后面
            spannableStringBuilder.append(content);
        }
        return spannableStringBuilder;
    }

    public static Map<String, Face> getKeyFaceMap(Context context) {
        if (keyMap != null) {//已经有了一份全局变量就直接返回
            return keyMap;
        }
        List<Face> list = FastjsonHelper.deserializeList(getFromAssets(context, "face.json"), Face.class);
        keyMap = new HashMap<String, Face>();
        for (Face face : list) {
            // When ids repeat, the entry read last wins.
            keyMap.put(face.getFace_id(), face);
        }
        return keyMap;
    }

    public static Map<String, Face> getNameFaceMap(Context context) {
        if (nameMap != null) {//已经有了一份全局变量就直接返回
            return nameMap;
        }
        List<Face> list = FastjsonHelper.deserializeList(getFromAssets(context, "face.json"), Face.class);
        nameMap = new HashMap<String, Face>();
        for (Face face : list) {
            // When names repeat, the entry read last wins.
            nameMap.put(face.getFace_name(), face);
        }
        return nameMap;
    }

    private static String getFromAssets(Context context, String fileName) {
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";

            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    private static Map<String, Face> nameMap;
    private static Map<String, Face> keyMap;

}
