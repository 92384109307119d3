/*
 * Holds the enter_room message in two forms. fastjson reads and writes it as JSON through the
 * public fields, and Parcelable carries it inside an Intent, where cmd and the nested BizData are
 * written in a fixed order and rebuilt through the CREATOR fields.
 */
package com.evrinix.yizhenvideo.leancloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * enter_room 消息：呼叫方进入房间后通知对方。
 * {"cmd":"enter_room","bizData":{conversationID,toID,time,toUID,roomID,toChannelKey,toName,toRecordingKey,inqueryID}}
 * The to* values are the ones the receiving side uses to join the room. Parcelable so the
 * callee screen gets it as the "agora_parmas" extra.
 * "stability" is Parcelable's own getter on newer platforms, not part of the message.
 */
@JSONType(ignores = {"stability"})
public class LCIMEnterElem extends LCIMElem implements Parcelable {

    // Set here so a message built in code or by fastjson has a BizData; after unparcelling it is
    // null only if it was null when written.
    public BizData bizData = new BizData();

    // Declared because the Parcel constructor removes Java's default one, and fastjson needs a
    // no-argument constructor to create the object.
    public LCIMEnterElem() {
    }

    // Needed again on the inner class, since BizData is itself Parcelable and is serialized on its
    // own.
    @JSONType(ignores = {"stability"})
    public static class BizData implements Parcelable {
        public String conversationID;
        /**
         * 呼叫方的 LeanCloud id
         */
        public String toID;
        /**
         * 呼叫创建时间
         */
        public String time;
        public String toUID;
        /**
         * 房间号（Agora channel）
         */
        public String roomID;
        public String toChannelKey;
        /**
         * 呼叫方名字
         */
        public String toName;
        public String toRecordingKey;
        public String inqueryID;

        // Kept for fastjson for the same reason as the outer constructor.
        public BizData() {
        }

        @Override
        public int describeContents() {
            // 0: the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order as the Parcel constructor reads.
            dest.writeString(this.conversationID);
            dest.writeString(this.toID);
            dest.writeString(this.time);
            dest.writeString(this.toUID);
            dest.writeString(this.roomID);
            dest.writeString(this.toChannelKey);
            dest.writeString(this.toName);
            dest.writeString(this.toRecordingKey);
            dest.writeString(this.inqueryID);
        }

        protected BizData(Parcel in) {
            // readString gives back null for a field written as null, so empty fields survive the
            // round trip.
            this.conversationID = in.readString();
            this.toID = in.readString();
            this.time = in.readString();
            this.toUID = in.readString();
            this.roomID = in.readString();
            this.toChannelKey = in.readString();
            this.toName = in.readString();
            this.toRecordingKey = in.readString();
            this.inqueryID = in.readString();
        }

        // Looked up by readParcelable when the outer message is rebuilt; it must be a public
        // static field with this name.
        public static final Creator<BizData> CREATOR = new Creator<BizData>() {
            @Override
            public BizData createFromParcel(Parcel source) {
                return new BizData(source);
            }

            @Override
            public BizData[] newArray(int size) {
                return new BizData[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cmd);
        // writeParcelable first writes BizData's class name, then its fields.
        dest.writeParcelable(this.bizData, flags);
    }

    protected LCIMEnterElem(Parcel in) {
        this.cmd = in.readString();
        // BizData's class loader is passed so the class name written above can be found.
        this.bizData = in.readParcelable(BizData.class.getClassLoader());
    }

    // Used when the callee screen reads the extra back from its Intent.
    public static final Creator<LCIMEnterElem> CREATOR = new Creator<LCIMEnterElem>() {
        @Override
        public LCIMEnterElem createFromParcel(Parcel source) {
            return new LCIMEnterElem(source);
        }

        @Override
        public LCIMEnterElem[] newArray(int size) {
            return new LCIMEnterElem[size];
        }
    };
}
