/*
 * Base of the message elements; type holds an enum name as a string and reads "Invalid" until
 * assigned.
 */
package com.evrinix.doctor.tencentvideo.bean;

public class YIMElem {
    public String type = YIMElemType.Invalid.toString();
    public String getType() {
        return type;
    }
}
