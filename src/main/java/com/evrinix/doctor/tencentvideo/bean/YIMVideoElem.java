/*
 * Message element with the enter-room fields plus sex and a second, to-prefixed set of name,
 * identifier, sex, face and UID, all strings in a Data object that starts non-null.
 */
package com.evrinix.doctor.tencentvideo.bean;

public class YIMVideoElem extends YIMElem {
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
        public String toName;
        public String toIdentifier;
        public String toSex;
        public String toFace;
        public String sex;
        public String toUID ;

    }
}
