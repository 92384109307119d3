// H5 pages of the stand-in backend (see StubServer): plain HTML built from the server state, loaded by the app's
// WebView screens from domainUrl + "h5/<name>.html". They talk to the app through its JS bridge
// (EvriNixJSBridge.getParamters / enterNativeWithData, answers come back in window.nativeCallBack(callId, json))
// and post to the server with the access_token the bridge hands them.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Pages {

    private Pages() {
    }

    private static final String SCRIPT = "<script>\n"
            + "function el(id){return document.getElementById(id);}\n"
            + "function params(){try{return JSON.parse(EvriNixJSBridge.getParamters());}catch(e){return {};}}\n"
            + "function nat(fun,obj){try{EvriNixJSBridge.enterNativeWithData(fun,JSON.stringify(obj||{}));}catch(e){}}\n"
            + "function toast(m){try{EvriNixJSBridge.toast(m);}catch(e){alert(m);}}\n"
            + "function post(path,data,cb){var p=params(),q=[],k;for(k in data)p[k]=data[k];"
            + "for(k in p)q.push(encodeURIComponent(k)+'='+encodeURIComponent(p[k]==null?'':p[k]));"
            + "var x=new XMLHttpRequest();x.open('POST','/'+path);"
            + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded; charset=utf-8');"
            + "x.onload=function(){var j={};try{j=JSON.parse(x.responseText);}catch(e){}cb(j);};"
            + "x.onerror=function(){toast('网络连接失败');};x.send(q.join('&'));}\n"
            + "</script>\n";

    private static final String STYLE = "<style>body{font-family:sans-serif;margin:0;background:#f5f5f5;color:#333}"
            + "h3{margin:0;padding:14px 16px;background:#fff;border-bottom:1px solid #e5e5e5}"
            + ".row{background:#fff;padding:12px 16px;border-bottom:1px solid #eee}"
            + "label{display:block;font-size:13px;color:#888;margin-bottom:4px}"
            + "input,select,textarea{width:100%;box-sizing:border-box;font-size:15px;padding:6px;border:1px solid #ddd}"
            + "button{display:block;width:90%;margin:16px auto;padding:12px;font-size:16px;color:#fff;background:#0095eb;"
            + "border:0;border-radius:4px}button.gray{background:#999}"
            + ".face{width:72px;height:72px;border-radius:36px;background:#ddd;display:block}"
            + ".item{display:flex;justify-content:space-between}p{line-height:1.6;padding:0 16px}</style>\n";

    /** The page, or null for an unknown one (404). */
    static String page(StubServer server, String name, StubServer.Req r) {
        switch (name) {
            case "modifyInfoUrl":
                return modifyInfo(server);
            case "nameInfoUrl":
                return html("实名认证", field("real_name", "真实姓名", "text") + field("id_no", "身份证号", "text")
                        + "<button onclick=\"post('h5/api/realName',{real_name:el('real_name').value,id_no:el('id_no').value},"
                        + "function(j){if(j.ret==1)nat('updateCommit',{callId:'submit'});else toast(j.msg||'提交失败');})\">提交认证</button>"
                        + back());
            case "videoInfoUrl":
                return html("开通视频问诊", "<p>开通后，患者可以向您发起视频问诊。接诊时请保持网络通畅，"
                        + "并在安静、光线充足的环境中进行。</p><div class=\"row\"><label><input type=\"checkbox\" id=\"agree\" "
                        + "style=\"width:auto\"> 我已阅读并同意视频问诊服务规范</label></div>"
                        + "<button onclick=\"if(!el('agree').checked){toast('请先同意服务规范');return;}"
                        + "post('h5/api/videoService',{},function(j){if(j.ret==1)nat('updateCommit',{callId:'submit'});"
                        + "else toast(j.msg||'提交失败');})\">申请开通</button>" + back());
            case "serProtocol":
                return protocol(server);
            case "mySalary":
                return html("我的收入", "<div id=\"months\"></div>"
                        + "<script>post('h5/api/salaryMonths',{},function(j){if(j.ret!=1){toast(j.msg||'加载失败');return;}"
                        + "var h='';j.data.months.forEach(function(m){h+='<div class=\"row item\" onclick=\"nat(\\'incomeHistory\\','"
                        + "+'{month:\\''+m.month+'\\'})\"><span>'+m.month.substr(0,4)+'年'+m.month.substr(4)+'月 （'+m.count+'笔）</span>'"
                        + "+'<span>'+m.total+' 元 &gt;</span></div>';});el('months').innerHTML=h;});</script>");
            case "salaryAccount":
                return html("绑定银行账户", field("holder", "持卡人", "text") + field("bank", "开户银行", "text")
                        + field("card_no", "银行卡号", "number")
                        + "<button onclick=\"post('h5/api/bankAccount',{holder:el('holder').value,bank:el('bank').value,"
                        + "card_no:el('card_no').value},function(j){toast(j.msg||'提交失败');if(j.ret==1)history.back();})\">提交</button>");
            case "activity":
                return activity(server, r.p("id"));
            case "doctorCard":
                return doctorCard(server, r.p("doctor_id"));
            case "clinicCard":
                return clinicCard(server, r.p("clinic_id"));
            default:
                return null;
        }
    }

    private static String modifyInfo(StubServer server) {
        StringBuilder depts = new StringBuilder();
        StringBuilder titles = new StringBuilder();
        synchronized (server) {
            for (Object x : server.getState().getJSONArray("departments")) {
                depts.append(option((JSONObject) x));
            }
            for (Object x : server.getState().getJSONArray("titles")) {
                titles.append(option((JSONObject) x));
            }
        }
        return html("完善资料", "<div class=\"row\" onclick=\"nat('getPicture',{callId:'face',showEdit:'1'})\">"
                + "<label>头像（点击上传）</label><img id=\"face\" class=\"face\"></div>"
                + field("name", "姓名", "text") + field("hospital", "医院", "text")
                + "<div class=\"row\"><label>科室</label><select id=\"department_id\">" + depts + "</select></div>"
                + "<div class=\"row\"><label>职称</label><select id=\"title_id\">" + titles + "</select></div>"
                + "<div class=\"row\"><label>擅长</label><textarea id=\"good_at\" rows=\"2\"></textarea></div>"
                + "<div class=\"row\"><label>个人简介</label><textarea id=\"description\" rows=\"4\"></textarea></div>"
                + "<button onclick=\"submit()\">提交审核</button>" + back()
                + "<script>var face='';\n"
                + "function showFace(){el('face').src=face?'/img/'+face:'';}\n"
                + "function pick(id,text){var s=el(id);for(var i=0;i<s.options.length;i++)if(s.options[i].text==text)s.selectedIndex=i;}\n"
                + "window.nativeCallBack=function(id,json){var j={};try{j=JSON.parse(json);}catch(e){}"
                + "if(id=='face'&&j.image_url){face=j.image_url;showFace();}};\n"
                + "post('doctor/v1/personalInfo',{},function(j){if(j.ret!=1)return;var d=j.data;"
                + "['name','hospital','good_at','description'].forEach(function(k){el(k).value=d[k]||'';});"
                + "pick('department_id',d.department);pick('title_id',d.title);face=d.face||'';showFace();});\n"
                + "function submit(){var q={face:face};['name','hospital','department_id','title_id','good_at','description']"
                + ".forEach(function(k){q[k]=el(k).value;});post('h5/api/saveProfile',q,function(j){"
                + "if(j.ret!=1){toast(j.msg||'提交失败');return;}nat(j.data.first=='1'?'home':'updateCommit',{callId:'submit'});});}\n"
                + "</script>");
    }

    private static String protocol(StubServer server) {
        StringBuilder sb = new StringBuilder();
        synchronized (server) {
            JSONArray paragraphs = server.getState().getJSONObject("settings").getJSONArray("protocol");
            for (Object x : paragraphs == null ? new JSONArray() : paragraphs) {
                sb.append("<p>").append(esc(String.valueOf(x))).append("</p>");
            }
        }
        return html("服务协议", sb.toString());
    }

    private static String activity(StubServer server, String id) {
        JSONObject act = server.rowOf("activities", "id", id);
        if (act == null) {
            return null;
        }
        String body = act.getBooleanValue("online") ? "<p>" + esc(StubServer.s(act, "content")) + "</p>" : "<p>该活动已结束。</p>";
        return html(StubServer.s(act, "item_name"), "<img class=\"face\" style=\"margin:16px\" src=\"/img/"
                + esc(StubServer.s(act, "icon")) + "\">" + body);
    }

    private static String doctorCard(StubServer server, String id) {
        JSONObject d = server.rowOf("doctors", "doctor_id", id);
        if (d == null) {
            return null;
        }
        return html(StubServer.s(d, "name") + "医生", card(d, server, StubServer.s(d, "good_at")));
    }

    private static String clinicCard(StubServer server, String id) {
        JSONObject c = server.rowOf("clinics", "clinic_id", id);
        if (c == null) {
            return null;
        }
        JSONObject owner = server.rowOf("doctors", "doctor_id", StubServer.s(c, "doctor_id"));
        return html(StubServer.s(c, "clinic_name"), card(owner, server, StubServer.s(c, "description")));
    }

    private static String card(JSONObject d, StubServer server, String text) {
        String face = StubServer.s(d, "face");
        return "<div class=\"row\">" + (face.isEmpty() ? "" : "<img class=\"face\" src=\"/img/" + esc(face) + "\">")
                + "<p>" + esc(StubServer.s(d, "name")) + "　" + esc(server.nameOf("titles", StubServer.s(d, "title_id")))
                + "<br>" + esc(StubServer.s(d, "hospital")) + "　"
                + esc(server.nameOf("departments", StubServer.s(d, "department_id"))) + "</p></div><p>" + esc(text) + "</p>";
    }

    private static String option(JSONObject x) {
        return "<option value=\"" + esc(StubServer.s(x, "id")) + "\">" + esc(StubServer.s(x, "name")) + "</option>";
    }

    private static String field(String id, String label, String type) {
        return "<div class=\"row\"><label>" + label + "</label><input id=\"" + id + "\" type=\"" + type + "\"></div>";
    }

    private static String back() {
        return "<button class=\"gray\" onclick=\"nat('back',{callId:'back'})\">返回</button>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + STYLE + SCRIPT + "</head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
