/*
 * Message element with identifier, in-room status, room and video IDs and timestamp as strings,
 * held in a Data object that starts non-null.
 */
package com.evrinix.doctor.tencentvideo.bean;

public class YIMReceiverElem extends YIMElem {
    public Data data = new Data();
    public static class Data{
        public String identifier;
        public String isInRoom;
        public String roomID;
        public String timestamp;
        public String videoID;
    }
}
