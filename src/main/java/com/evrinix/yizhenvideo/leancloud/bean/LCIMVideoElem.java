package com.evrinix.yizhenvideo.leancloud.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinix.yizhenvideo.VideoElem;

/**
 * video 消息：{"cmd":"video","bizData":{VideoElem 的各字段}}。
 * Parcelable so it can travel to AgoraVideoActivity as the "agora_parmas" extra.
 */
public class LCIMVideoElem extends LCIMElem implements Parcelable {

    public VideoElem bizData;

    public LCIMVideoElem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order by the Parcel constructor.
        dest.writeString(this.cmd);
        dest.writeParcelable(this.bizData, flags);
    }

    protected LCIMVideoElem(Parcel in) {
        this.cmd = in.readString();
        this.bizData = in.readParcelable(VideoElem.class.getClassLoader());
    }

    public static final Creator<LCIMVideoElem> CREATOR = new Creator<LCIMVideoElem>() {
        @Override
        public LCIMVideoElem createFromParcel(Parcel source) {
            return new LCIMVideoElem(source);
        }

        @Override
        public LCIMVideoElem[] newArray(int size) {
            return new LCIMVideoElem[size];
        }
    };
}
