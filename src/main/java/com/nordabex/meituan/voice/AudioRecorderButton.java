/*
 * Records microphone audio to an AMR file for as long as the button is pressed and reports the
 * file to a listener when the finger lifts. The touch handler drives the whole cycle. A press
 * opens the recorder and file, moves above the button switch between recording and cancel, and
 * lift or cancel stops it. A recording is discarded and its file deleted on cancel, when stop
 * fails, or when it is shorter than one second. The recorder field doubles as the "recording now"
 * flag shared by all the steps.
 */
package com.nordabex.meituan.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.nordabex.meituan.comm.comm;
import com.nordabex.meituan.utils.SharedPreferenceUtils;

import java.io.File;

/**
 * Hold to talk: recording runs while the button is held and is handed to the listener when it is
 * released. Sliding the finger up off the button and releasing cancels it; a recording under one
 * second is dropped. Files go to BASE_DIR/<user id>/voice/.
 */
public class AudioRecorderButton extends AppCompatButton {
    private static final String TEXT_NORMAL = "按住 说话";
    private static final String TEXT_RECORDING = "松开 结束";
    private static final String TEXT_WANT_CANCEL = "松开手指，取消发送";

    /**
     * Non-null only between a successful start and the stop that follows. Moves and stops ignore
     * the touch when it is null.
     */
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    private boolean mWantCancel;
    private AudioFinishRecorderListener mListener;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(TEXT_NORMAL);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    /**
     * Always returns true, so after a press the button keeps receiving the move, up and cancel
     * events of that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    // getY is relative to the button's top and is negative above it. Cancel is
                    // chosen only once the finger is more than one button height above the top:
                    // with a height of 100, y -150 cancels and y -50 does not.
                    mWantCancel = event.getY() < -getHeight();
                    setText(mWantCancel ? TEXT_WANT_CANCEL : TEXT_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift uses whatever the last move decided, while a cancel from the system
                // always drops the recording.
                stopRecord(mWantCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRecord(true);
                break;
        }
        return true;
    }

    /**
     * The file is named by the current milliseconds inside the user's voice folder. On any failure
     * the recorder is released, so the field stays null and the rest of the gesture does nothing.
     */
    private void startRecord() {
        String userId = SharedPreferenceUtils.getParam(getContext(), SharedPreferenceUtils.USER_ID);
        String dir = comm.BASE_DIR + userId + "/voice/";
        FileUtils.createOrExistsDir(dir);
        mFilePath = dir + System.currentTimeMillis() + ".amr";
        // Cleared here so a cancel from the previous gesture does not carry over.
        mWantCancel = false;
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            // Taken after start() succeeds, so the measured length counts only recorded time.
            mStartTime = System.currentTimeMillis();
            setText(TEXT_RECORDING);
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            ToastUtils.showShort("录音失败，请检查录音权限");
        }
    }

    private void stopRecord(boolean cancel) {
        if (mRecorder == null) {
            return;
        }
        // Measured before stopping. For example, 800 ms gives 0.8 s, which is under 1, so the
        // recording is dropped.
        float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
        try {
            mRecorder.stop();
        } catch (Exception e) {
            // stop() throws when nothing was recorded yet.
            cancel = true;
        }
        // Released before the listener runs, so the file is closed by the time it is handed over.
        releaseRecorder();
        setText(TEXT_NORMAL);
        if (!cancel && seconds < 1) {
            ToastUtils.showShort("录音时间过短");
            cancel = true;
        }
        // Covers a cancel, a failed stop and a recording that was too short. The file is deleted
        // and the listener is not called.
        if (cancel) {
            FileUtils.delete(new File(mFilePath));
            return;
        }
        if (mListener != null) {
            mListener.onFinish(seconds, mFilePath);
        }
    }

    /**
     * Nulled after release so that repeated calls do nothing.
     */
    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Receives the length in seconds and the path of a kept recording only.
     */
    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }
}
