/*
 * A Parcelable holder of fifteen string fields describing one video call: ids, names, UIDs and
 * channel and recording keys for both sides, plus room, conversation, token and inquiry ids.
 * EvriNixVideoManager.callVideo receives it and sends it on inside an LCIMVideoElem. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, because a Parcel is read by
 * position. CREATOR is what Android uses to rebuild instances.
 */
package com.evrinix.yizhenvideo;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoElem implements Parcelable {

    public String toID;
    public String createTime;
    public String conversationID;
    public String toName;
    public String fromID;
    public String fromName;
    public String roomID;
    public String fromChannelKey;
    public String toRecordingKey;
    public String toChannelKey;
    public String fromRecordingKey;
    public String fromUID;
    public String toUID;
    public String accesToken;
    public String inqueryID;

    /**
     * Every field starts as null, which writeString and readString carry through a Parcel
     * unchanged.
     */
    public VideoElem(){}

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field written here needs a matching read at the same position in the Parcel
        // constructor; inserting or reordering on one side only shifts every later value into the
        // wrong field.
        dest.writeString(this.toID);
        dest.writeString(this.createTime);
        dest.writeString(this.conversationID);
        dest.writeString(this.toName);
        dest.writeString(this.fromID);
        dest.writeString(this.fromName);
        dest.writeString(this.roomID);
        dest.writeString(this.fromChannelKey);
        dest.writeString(this.toRecordingKey);
        dest.writeString(this.toChannelKey);
        dest.writeString(this.fromRecordingKey);
        dest.writeString(this.fromUID);
        dest.writeString(this.toUID);
        dest.writeString(this.accesToken);
        dest.writeString(this.inqueryID);
    }

    /**
     * Only CREATOR calls this constructor, so the Parcel must have been written by writeToParcel.
     */
    protected VideoElem(Parcel in) {
        this.toID = in.readString();
        this.createTime = in.readString();
        this.conversationID = in.readString();
        this.toName = in.readString();
        this.fromID = in.readString();
        this.fromName = in.readString();
        this.roomID = in.readString();
        this.fromChannelKey = in.readString();
        this.toRecordingKey = in.readString();
        this.toChannelKey = in.readString();
        this.fromRecordingKey = in.readString();
        this.fromUID = in.readString();
        this.toUID = in.readString();
        this.accesToken = in.readString();
        this.inqueryID = in.readString();
    }

    public static final Creator<VideoElem> CREATOR = new Creator<VideoElem>() {
        @Override
        public VideoElem createFromParcel(Parcel source) {
            return new VideoElem(source);
        }

        @Override
        public VideoElem[] newArray(int size) {
            // The array holds nulls; Android fills its slots by calling createFromParcel for each
            // element.
            return new VideoElem[size];
        }
    };
}
