/*
 * Answer to accepting a consultation. ret and msg come from CommonBean, and data holds the kind of
 * service and, for text consultations, the chat room to open.
 */
package com.evrinix.doctor.bean;

/**
 * 接单(diagnosisAcceptUrl)返回数据。
 * JSON 键就是字段名：{ret, msg, data:{server_type, room_id}}。
 */
public class DiagnosisAcceptDataBean extends CommonBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * server_type 为 M/V/P（电话/视频/图文），room_id 为图文问诊的聊天室 id。
     */
    public static class Data {

        /**
         * Both values are kept as text, so a missing key leaves null rather than a default code.
         */
        private String server_type;
        private String room_id;

        public String getServer_type() {
            return server_type;
        }

        public void setServer_type(String server_type) {
            this.server_type = server_type;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }
    }
}
