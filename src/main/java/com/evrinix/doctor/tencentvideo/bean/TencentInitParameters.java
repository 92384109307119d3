/*
 * Plain holder for initialization values such as account type, app IDs, expiry time, identifier
 * and signature, with public mutable fields and a success flag; toString joins most of them into
 * one string.
 */
package com.evrinix.doctor.tencentvideo.bean;

public class TencentInitParameters {
    public String accountType;
    public String appID;
    public String exprieTime;
    public String identifier;
    public String initTime;
    public String sdkAppID;
    public String sign;
    public boolean success;
    public TencentInitParameters(){
    }

    @Override
    public String toString() {
        StringBuilder strBuild = new StringBuilder();

        // Labels and values are joined with no separators, so accountType "1" and appID "2" give
        // "TencentInitParameters accountType:1appID:2..."; a null field prints as "null".
        strBuild.append("TencentInitParameters accountType:")
                .append(accountType)
                .append("appID:")
                .append(appID)
                .append("exprieTime:")
                .append(exprieTime)
                .append("identifier:")
                .append(identifier)
                .append("sdkAppID:")
                .append(sdkAppID)
                .append("sign:")
                .append(sign)
                .append("success:")
                .append(success);
        return strBuild.toString();
    }

}
