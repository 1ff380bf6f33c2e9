/*
 * Gallery entry for one chat image or video, handed to the preview library as IThumbViewInfo and
 * passed between screens as a Parcelable. url holds the image to show (for a video, its cover) and
 * videoUrl holds the video source. msg and index carry the chat message and the tapped position,
 * which are used when saving.
 */
package com.nordabex.meituan.chat;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.nordabex.meituan.model.ChatMsg;

public class VideoViewInfo implements IThumbViewInfo {
    private Rect mBounds;
    private String url;
    private String videoUrl;
    private ChatMsg msg;
    private int index;
    /**
     * getmBounds/setmBounds and getBounds/setBounds read and write the same field.
     */
    public Rect getmBounds() {
        return mBounds;
    }

    public void setmBounds(Rect mBounds) {
        this.mBounds = mBounds;
    }



    public ChatMsg getMsg() {
        return msg;
    }

    public void setMsg(ChatMsg msg) {
        this.msg = msg;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public VideoViewInfo(String url) {
        this.url = url;
    }
    /**
     * The argument order is video first, image second.
     */
    public VideoViewInfo(String videoUrl,String url) {
        this.url = url;
        this.videoUrl = videoUrl;
    }
    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Rect getBounds() {
        return mBounds;
    }
    @Override
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setBounds(Rect mBounds) {
        this.mBounds = mBounds;
    }


    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, or values land in the wrong
     * fields; msg travels as a Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeParcelable(this.mBounds, flags);
        dest.writeSerializable(this.msg);
        dest.writeInt(this.index);
        dest.writeString(this.videoUrl);
    }

    protected VideoViewInfo(Parcel in) {
        this.url = in.readString();
        this.mBounds = in.readParcelable(Rect.class.getClassLoader());
        this.msg = (ChatMsg) in.readSerializable();
        this.index = in.readInt();
        this.videoUrl = in.readString();
    }

    /**
     * Required by Parcelable so the entry can be rebuilt through the Parcel constructor.
     */
    public static final Parcelable.Creator<VideoViewInfo> CREATOR = new Parcelable.Creator<VideoViewInfo>() {
        @Override
        public VideoViewInfo createFromParcel(Parcel source) {
            return new VideoViewInfo(source);
        }

        @Override
        public VideoViewInfo[] newArray(int size) {
            return new VideoViewInfo[size];
        }
    };
}
