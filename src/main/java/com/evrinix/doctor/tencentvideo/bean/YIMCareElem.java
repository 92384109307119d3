/*
 * Message element carrying a title and content pair in a Data object that starts non-null.
 */
package com.evrinix.doctor.tencentvideo.bean;

public class YIMCareElem extends YIMElem{
    public Data data = new Data();

    public static class Data{
        public String title;
        public String content;
    }
}
