/*
 * Plain holder for room details (face, name, identifier, room, video, master and user IDs, time
 * and type) plus isAnswer and isCallBack flags; toString flattens them into one string.
 */
package com.evrinix.doctor.tencentvideo.bean;

public class TencentRoomParameters {
    public String face;
    public String identifier;
    public String name;
    public String roomID;
    public String time;
    public String masterID;
    public String userID;
    public String videoID;
    public String type;
    /**
     * Both flags start false, so a freshly built instance reads as not answered and not a callback
     * until a caller sets them.
     */
    public boolean isAnswer = false;
    public boolean isCallBack = false;


    @Override
    public String toString() {
        StringBuilder strBuild = new StringBuilder();

        // Each value follows its label with no separator, and null fields print as "null".
        strBuild.append("TencentRoomParameters face:")
                .append(face)
                .append("identifier:")
                .append(identifier)
                .append("name:")
                .append(name)
                .append("roomID:")
                .append(roomID)
                .append("time:")
                .append(time)
                .append("type：")
                .append(type)
                .append("masterID:")
                .append(masterID)
                .append("userID:")
                .append(userID)
                .append("userID:")
                .append(userID)
                .append("videoID:")
                .append(videoID)
                .append("isAnswer:")
                .append(isAnswer)
                .append("isCallBack:")
                .append(isCallBack);
        return strBuild.toString();
    }

}
