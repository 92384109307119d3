/*
 * Carries the title, URL, cookie and two boolean flags that are passed to
 * ConfigH5Manager.startH5Config. It implements Parcelable so the values can be written to a Parcel
 * and rebuilt from it.
 */
package com.evrinix.doctor.ui.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeH5ConfigBean implements Parcelable {
    public String title;
    public String loadUrl;
    public String cookie;
    public boolean redHead;
    public boolean isShowShare;

    public HomeH5ConfigBean() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; reordering one side alone
     * shifts every later value.
     */
    protected HomeH5ConfigBean(Parcel in) {
        title = in.readString();
        loadUrl = in.readString();
        cookie = in.readString();
        redHead = in.readByte() != 0;
        isShowShare = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(loadUrl);
        dest.writeString(cookie);
        // Each boolean takes one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (redHead ? 1 : 0));
        dest.writeByte((byte) (isShowShare ? 1 : 0));
    }

    public static final Creator<HomeH5ConfigBean> CREATOR = new Creator<HomeH5ConfigBean>() {
        @Override
        public HomeH5ConfigBean createFromParcel(Parcel in) {
            return new HomeH5ConfigBean(in);
        }

        @Override
        public HomeH5ConfigBean[] newArray(int size) {
            return new HomeH5ConfigBean[size];
        }
    };
}
