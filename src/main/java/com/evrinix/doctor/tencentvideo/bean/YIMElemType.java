/*
 * Names the message element kinds; toString returns name(), so each constant's string form is
 * exactly its identifier, such as "video_cancel", the same form YIMElem uses for its default type.
 */
package com.evrinix.doctor.tencentvideo.bean;

public enum YIMElemType {
        enter_room,
        video,      //视频请求
        ask,
        Invalid,    //无效数据
        video_cancel,
        inquery,
        video_receiver,
        doctor_info_commit_succ,//医生资料提交成功
        doctor_invit_code,//医生邀请码
        doctor_audited_succ,//医生认证通成功
        doctor_audited_fail,//医生认证失败
        doctor_audited_disable,//医生账号被停用
        answer,
        ;

        @Override
        public String toString( ){
                return name( );
        }
}
