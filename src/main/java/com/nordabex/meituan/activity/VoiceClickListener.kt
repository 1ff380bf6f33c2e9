/*
 * Plays a tapped voice message while animating its bubble. mVoiceAnim holds the view that is
 * animating, and that view's tag holds the idle image to restore. So a tap first resets the
 * previous bubble, then animates the new one, and resets it when playback ends.
 */
package com.nordabex.meituan.activity

import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.view.View
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.nordabex.meituan.R
import com.nordabex.meituan.adapter.ChatAdapter
import com.nordabex.meituan.voice.MediaManager

internal class VoiceClickListener(private val chatActivity: ChatActivity): ChatAdapter.OnVoiceClickListener {
    override fun OnVoiceClick(index: Int, isOther: Boolean, img: View, time: String) {
        val defaultVoiceImg: Int
        val voiceBg: Int
        // Incoming and outgoing voices each get their own idle image and animation background.
        if (isOther) {   //判断这条语音是谁发送的
            defaultVoiceImg = R.mipmap.icon_23
            voiceBg = R.drawable.voice_msg_left
        } else {
            defaultVoiceImg = R.mipmap.icon_20
            voiceBg = R.drawable.voice_msg_right
        }
        if (chatActivity.mVoiceAnim != null) {
            chatActivity.mVoiceAnim!!.setBackgroundResource(
                chatActivity.mVoiceAnim?.tag as Int
            )
            chatActivity.mVoiceAnim = null
        }
        chatActivity.mVoiceAnim = img
        chatActivity.mVoiceAnim?.tag = defaultVoiceImg
        chatActivity.mVoiceAnim?.setBackgroundResource(voiceBg)
        (chatActivity.mVoiceAnim?.background as AnimationDrawable).start()
        val pathLocal = chatActivity.mData?.get(index)?.pathLocal
        // Uses the local file when its path is non-empty and the file exists. Otherwise it falls
        // back to the message content, or to an empty string if the content is null.
        val path = if (StringUtils.isEmpty(
                pathLocal
            ) || !FileUtils.isFileExists(chatActivity.mData?.get(index)?.pathLocal)
        ) {
            chatActivity.mData?.get(index)?.content?.let { chatActivity.mData?.get(index)?.content.toString() }
                .orEmpty()
        } else {
            chatActivity.mData?.get(index)?.pathLocal.toString()
        }
        // When playback completes, the bubble returns to its idle image, but mVoiceAnim still
        // refers to it.
        MediaManager.playSound(
            path,
            MediaPlayer.OnCompletionListener { mp -> chatActivity.mVoiceAnim?.setBackgroundResource(defaultVoiceImg) })
    }
}
