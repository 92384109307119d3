/*
 * Message element holding only identifier, video ID and room ID, in a Data object that starts
 * non-null.
 */
package com.evrinix.doctor.tencentvideo.bean;

public class YIMCancelElem extends YIMElem{
    public Data data = new Data();

    public static class Data{
        public String identifier;
        public String videoID;
        public String roomID;
    }
}
