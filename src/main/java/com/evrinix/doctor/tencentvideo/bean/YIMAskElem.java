/*
 * Message element with the same string fields as the answer element; data is created with the
 * element, so it starts non-null.
 */
package com.evrinix.doctor.tencentvideo.bean;

public class YIMAskElem extends YIMElem {
    public Data data = new Data();
    public static class Data{
        public String identifier;
        public String isInRoom;
        public String roomID;
        public String timestamp;
        public String videoID;
    }
}
