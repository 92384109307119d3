/*
 * Message element carrying face, name, identifier, master and user IDs, room and video IDs and
 * time, all as strings in a Data object that starts non-null.
 */
package com.evrinix.doctor.tencentvideo.bean;

public class YIMEnterRoomElem extends YIMElem {
    public Data data = new Data();

    public static class Data{
        public String face;
        public String identifier;
        public String masterID;
        public String name;
        public String roomID;
        public String time;
        public String userID;
        public String videoID;
    }

}
