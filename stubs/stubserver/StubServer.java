// Stand-in for the doctor app's backend, which can't be had: a small HTTP server (JDK com.sun.net.httpserver)
// that speaks the app's protocol. POST bodies are form-urlencoded (or multipart for uploads) and carry the public
// parameters (access_token, app_version, ...); replies are {"ret":..,"msg":..,"data":{..}} in UTF-8 JSON, ret 1 for
// success. API paths are "doctor/v1/" + the ConfigNet field name, H5 pages "h5/<field>.html", images "img/<path>".
// The state lives in memory: it is loaded from a JSON data file (see data.json beside this file) and changed by the
// requests; every reply is computed from it. SMS codes are printed on the console instead of being sent.
// Run: java stubserver.StubServer PORT DATA_FILE. Tests: StubServer.start(port, dataFile) and the accessors below.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {

    static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String API = "doctor/v1/";
    private static final long MINUTE = 60000L;
    private static final long DAY = 24 * 60 * MINUTE;
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** Endpoints that answer without a login. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("picCoideUrl", "sendSmsUrl", "loginUrl", "registerUrl"));

    /** Every API name answered under doctor/v1/ (the rest give 404). */
    private static final Set<String> APIS = new HashSet<>(Arrays.asList(
            "picCoideUrl", "sendSmsUrl", "loginUrl", "registerUrl", "uploadImg", "mainUrl", "logOffUrl", "setPushTokenUrl",
            "notifyOnOffUrl", "myDiagnosilListUrl", "diagnosisAcceptUrl", "refuseInqueryUrl", "operateActivityUrl",
            "diagnosisDetailsUrl", "mobileCallupUrl", "vedioCallupUrl", "push_video_prompt", "cancelDiagnosisUrl",
            "departmentListUrl", "departmentOnlineUrl", "diagnosisTransferUrl", "clinicMemberTransferUrl",
            "fillDoctorAdviceUrl", "drugSearchUrl", "drugSpecUrl", "diagnosisFinishUrl", "recipeInfoUrl",
            "getHistoryMsg", "sendMsg", "exitChat",
            "myClinic", "applyClinic", "personalInfo", "searchClinicList", "titleList", "clinicDetailUrl",
            "addClicMemberUrl", "confirmJoinClinUrl", "delClinicMember", "clinicMemberUrl", "addClinicMemCheck",
            "searchDoctorUrl", "doctorDetailUrl", "clinicPatientListUrl", "clinicQRUrl",
            "patientListUrl", "patientCaseUrl", "userEdit", "salaryUrl", "myIncomeDetail", "personalFeedback"));

    /** Calls of the H5 pages served here (h5/api/...); they need a login too. */
    private static final Set<String> PAGE_APIS = new HashSet<>(Arrays.asList(
            "saveProfile", "realName", "videoService", "bankAccount", "salaryMonths"));

    private final HttpServer http;
    private final JSONObject db;
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, JSONObject> smsCodes = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, byte[]> placeholders = new HashMap<>();
    private final List<JSONObject> uploadedLogs = new ArrayList<>();
    private final Random random = new SecureRandom();
    private String lastCaptcha;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private StubServer(int port, String dataFile) throws IOException {
        db = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), UTF8), Feature.OrderedField);
        prepare();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    // ---------------------------------------------------------------- public API (main and tests)

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubserver.StubServer PORT DATA_FILE");
            System.exit(2);
        }
        StubServer s = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("[stubserver] listening on " + s.getBaseUrl());
    }

    /** Loads the data file and starts listening on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port, String dataFile) throws IOException {
        return new StubServer(port, dataFile);
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value for the app's server_url settings. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The last SMS code issued for the phone (kept after it is used), or null. */
    public synchronized String getSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The code drawn in the captcha image of the token (until sendSmsUrl uses it), or null. */
    public synchronized String getCaptchaCode(String token) {
        return captchas.get(token);
    }

    /** The code of the captcha image issued last. */
    public synchronized String getLastCaptchaCode() {
        return lastCaptcha;
    }

    /** The doctor's current access_token, or null when logged out. */
    public synchronized String getToken(String doctorId) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(doctorId)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The doctor's id for a phone, or null. */
    public synchronized String getDoctorId(String phone) {
        JSONObject d = doctorByPhone(phone);
        return d == null ? null : s(d, "doctor_id");
    }

    /** The live state (data file tables as changed by the requests); lock on this server while using it. */
    public JSONObject getState() {
        return db;
    }

    /** Uploaded images by path (image_url), as stored. */
    public synchronized byte[] getUploadedFile(String path) {
        return files.get(path);
    }

    /** Logs posted to log/uploadLog: {uid, phone, plat, os, file(text)}. */
    public synchronized List<JSONObject> getUploadedLogs() {
        return new ArrayList<>(uploadedLogs);
    }

    /** A patient posts a new consultation; toDoctorId (or null) directs it to one doctor. Returns its inquery_id. */
    public synchronized String addOrder(String patientId, String serviceType, String selfDesc, String toDoctorId) {
        JSONObject p = row("patients", "patient_id", patientId);
        if (p == null) {
            throw new IllegalArgumentException("no patient " + patientId);
        }
        String id = nextId("orders", "inquery_id");
        JSONObject o = obj("inquery_id", id, "patient_id", patientId, "service_type", serviceType, "finish_flag", "N",
                "create_ms", now(), "self_desc", selfDesc, "photos", new JSONArray(), "guest_department", "",
                "is_can_make_recipe", "1");
        if (toDoctorId != null && !toDoctorId.isEmpty()) {
            o.put("to_doctor_id", toDoctorId);
            o.put("dispatch_ms", now());
        }
        tableArray("orders").add(o);
        return id;
    }

    /** The patient of the order writes in its chat. Returns the new chat_id. */
    public synchronized String addPatientMessage(String inqueryId, String text) {
        if (order(inqueryId) == null) {
            throw new IllegalArgumentException("no order " + inqueryId);
        }
        return String.valueOf(addMessage(inqueryId, "0", "0", text).getLongValue("chat_id"));
    }

    /** The review outcome of a doctor: check_status 0 pending, 1 reviewed, 2 certified, 3 failed. */
    public synchronized void setCheckStatus(String doctorId, String status) {
        doctor(doctorId).put("check_status", status);
    }

    /** The review outcome of a clinic: 0 reviewing, 1 passed, 2 failed. */
    public synchronized void setClinicStatus(String clinicId, String status) {
        row("clinics", "clinic_id", clinicId).put("status", status);
    }

    /** Requests whose app_version is below this get ret 2222 with the update data. */
    public synchronized void setMinAppVersion(int version) {
        settings().put("min_app_version", version);
    }

    // ---------------------------------------------------------------- HTTP

    static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int ret;
        JSONObject data;

        Refuse(int ret, String msg) {
            super(msg, null, false, false);
            this.ret = ret;
        }

        Refuse data(JSONObject data) {
            this.data = data;
            return this;
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: query and body parameters, uploaded files, the caller (me) once logged in. */
    static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final Map<String, String> fileTypes = new HashMap<>();
        JSONObject me;
        String token;

        Req(HttpExchange ex, String path) throws IOException {
            this.ex = ex;
            this.path = path;
            parseForm(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) {
                if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                    parseMultipart(body, ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
                } else {
                    parseForm(new String(body, UTF8));
                }
            }
        }

        String base() {
            String host = ex.getRequestHeaders().getFirst("Host");
            return "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + "/";
        }

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        private void parseForm(String s) throws UnsupportedEncodingException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(UTF8);
            byte[] blank = "\r\n\r\n".getBytes(UTF8);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                    break;
                }
                start += 2;
                int next = indexOf(body, delim, start);
                int hdrEnd = indexOf(body, blank, start);
                if (next < 0 || hdrEnd < 0 || hdrEnd > next) {
                    break;
                }
                String headers = new String(body, start, hdrEnd - start, UTF8);
                byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, content);
                        fileNames.put(name, fileName);
                        String type = headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1");
                        fileTypes.put(name, type.equals(headers) ? "application/octet-stream" : type.trim());
                    } else {
                        p.put(name, new String(content, UTF8));
                    }
                }
                pos = next;
            }
        }

        private static String headerValue(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply rep;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Req r = new Req(ex, path);
            synchronized (this) {
                rep = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            rep = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
        }
        try {
            for (Map.Entry<String, String> h : rep.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", rep.type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(rep.code, head ? -1 : rep.body.length);
            if (!head) {
                OutputStream out = ex.getResponseBody();
                out.write(rep.body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(Req r) throws IOException {
        String path = r.path;
        if (path.equals(API + "picCoideUrl")) {
            return captcha();
        }
        if (path.startsWith(API)) {
            String name = path.substring(API.length());
            return APIS.contains(name) ? json(call(name, r)) : notFound();
        }
        if (path.startsWith("h5/api/")) {
            String name = path.substring("h5/api/".length());
            return PAGE_APIS.contains(name) ? json(call(name, r)) : notFound();
        }
        if (path.startsWith("h5/") && path.endsWith(".html")) {
            String html = Pages.page(this, path.substring(3, path.length() - 5), r);
            return html == null ? notFound() : new Reply(200, "text/html; charset=utf-8", html.getBytes(UTF8));
        }
        if (path.startsWith("img/")) {
            return image(path.substring(4));
        }
        if (path.equals("apk/app.apk")) {
            return apk();
        }
        if (path.equals("log/uploadLog")) {
            return json(uploadLog(r));
        }
        return notFound();
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "404 Not Found".getBytes(UTF8));
    }

    private static Reply json(JSONObject out) {
        return new Reply(200, "application/json; charset=utf-8", out.toJSONString().getBytes(UTF8));
    }

    private JSONObject call(String name, Req r) {
        try {
            checkVersion(name, r);
            if (!OPEN.contains(name)) {
                r.token = r.p("access_token");
                String id = tokens.get(r.token);
                if (id == null) {
                    throw new Refuse(1005, "您的账号已在其他设备登录或登录已失效，请重新登录");
                }
                r.me = doctor(id);
            }
            return dispatch(name, r);
        } catch (Refuse e) {
            JSONObject out = obj("ret", e.ret, "msg", e.getMessage());
            out.put("data", e.data != null ? e.data : emptyData(name));
            return out;
        }
    }

    private void checkVersion(String name, Req r) {
        int min = settings().getIntValue("min_app_version");
        int version = r.i("app_version", Integer.MAX_VALUE);
        if (version < min) {
            JSONObject u = settings().getJSONObject("update");
            JSONObject data = emptyData(name);
            data.put("app", obj("title", s(u, "title"), "txt", s(u, "txt"), "url", r.base() + "apk/app.apk",
                    "type", u.getIntValue("type")));
            throw new Refuse(2222, s(u, "title")).data(data);
        }
    }

    /** data of a refusal: list screens read their lists without looking at ret. */
    private static JSONObject emptyData(String name) {
        switch (name) {
            case "getHistoryMsg":
                return obj("count_id", 0, "max_id", "0", "chat_list", new JSONArray());
            case "sendMsg":
            case "exitChat":
                return obj("read_id", 0);
            case "myDiagnosilListUrl":
                return obj("inquery_list", new JSONArray(), "total_page", 0, "total_doing", "0");
            case "clinicMemberUrl":
            case "searchDoctorUrl":
            case "clinicMemberTransferUrl":
                return obj("doc_list", new JSONArray(), "total_page", 0);
            case "clinicQRUrl":
                return obj("clinic_list", new JSONArray());
            case "myClinic":
                return obj("clinicList", new JSONArray(), "totalPage", 0, "currDoctorStatus", "0", "canCreatClinic", "N");
            case "searchClinicList":
                return obj("clinicList", new JSONArray(), "totalPage", 0);
            case "clinicPatientListUrl":
                return obj("patientList", new JSONArray(), "totalPage", 0);
            case "myIncomeDetail":
                return obj("income_list", new JSONArray(), "total_amt", "0.00");
            case "patientCaseUrl":
                return obj("list", new JSONArray(), "total_page", 0);
            default:
                return new JSONObject();
        }
    }

    private JSONObject dispatch(String name, Req r) {
        switch (name) {
            case "sendSmsUrl": return sendSms(r);
            case "loginUrl": return login(r);
            case "registerUrl": return register(r);
            case "mainUrl": return ok("成功", homeData(r, r.me, r.token));
            case "logOffUrl": return logOff(r);
            case "setPushTokenUrl": return setPushToken(r);
            case "uploadImg": return uploadImg(r);
            case "notifyOnOffUrl": return notifyOnOff(r);
            case "myDiagnosilListUrl": return orderList(r);
            case "diagnosisAcceptUrl": return accept(r);
            case "refuseInqueryUrl": return refuse(r);
            case "operateActivityUrl": return activities(r);
            case "diagnosisDetailsUrl": return details(r);
            case "mobileCallupUrl": return mobileCallup(r);
            case "vedioCallupUrl": return videoCallup(r);
            case "push_video_prompt": return videoPrompt(r);
            case "cancelDiagnosisUrl": return cancel(r);
            case "departmentListUrl": return ok("成功", obj("firstLevelDepartmentList", tableArray("departments")));
            case "departmentOnlineUrl": return departmentOnline(r);
            case "diagnosisTransferUrl": return transfer(r);
            case "clinicMemberTransferUrl": return clinicTransferList(r);
            case "fillDoctorAdviceUrl": return fillAdvice(r);
            case "drugSearchUrl": return drugSearch(r);
            case "drugSpecUrl": return drugSpec(r);
            case "diagnosisFinishUrl": return finishDiagnosis(r);
            case "recipeInfoUrl": return recipeInfo(r);
            case "getHistoryMsg": return history(r);
            case "sendMsg": return sendMsg(r);
            case "exitChat": return exitChat(r);
            case "myClinic": return myClinic(r);
            case "applyClinic": return applyClinic(r);
            case "personalInfo": return ok("成功", personInfo(r, r.me, null));
            case "searchClinicList": return searchClinics(r);
            case "titleList": return ok("成功", obj("titleList", tableArray("titles")));
            case "clinicDetailUrl": return clinicDetail(r);
            case "addClicMemberUrl": return addMember(r);
            case "confirmJoinClinUrl": return confirmJoin(r);
            case "delClinicMember": return delMember(r);
            case "clinicMemberUrl": return clinicMembers(r);
            case "addClinicMemCheck": return addMemberCheck(r);
            case "searchDoctorUrl": return searchDoctors(r);
            case "doctorDetailUrl": return doctorDetail(r);
            case "clinicPatientListUrl": return clinicPatients(r);
            case "clinicQRUrl": return clinicQR(r);
            case "patientListUrl": return patientList(r);
            case "patientCaseUrl": return patientCase(r);
            case "userEdit": return userEdit(r);
            case "salaryUrl": return salary(r);
            case "myIncomeDetail": return incomeDetail(r);
            case "personalFeedback": return feedback(r);
            case "saveProfile": return saveProfile(r);
            case "realName": return realName(r);
            case "videoService": return videoService(r);
            case "bankAccount": return bankAccount(r);
            case "salaryMonths": return salaryMonths(r);
            default: throw new Refuse(0, "未知接口");
        }
    }

    // ---------------------------------------------------------------- account

    private Reply captcha() throws IOException {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        }
        String token = hex(16);
        captchas.put(token, code.toString());
        lastCaptcha = code.toString();
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEEF2F7));
        g.fillRect(0, 0, 120, 44);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 5; i++) {
            g.setColor(new Color(0x9AA5B1));
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(0x1F3A5F));
            g.drawString(String.valueOf(code.charAt(i)), 10 + i * 26, 30 + random.nextInt(8) - 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Reply rep = new Reply(200, "image/png", out.toByteArray());
        rep.headers.put("ValidCache", token);
        rep.headers.put("Cache-Control", "no-cache");
        return rep;
    }

    private JSONObject sendSms(Req r) {
        String phone = r.p("phone_no");
        String type = r.p("send_type");
        String code = captchas.remove(r.p("image_token"));
        if (code == null) {
            throw new Refuse(0, "图片验证码已失效，请重新获取");
        }
        if (!code.equalsIgnoreCase(r.p("pic_verify_code"))) {
            throw new Refuse(0, "图片验证码错误");
        }
        if (!phone.matches("1\\d{10}")) {
            throw new Refuse(0, "请输入正确的手机号");
        }
        JSONObject d = doctorByPhone(phone);
        if ("1".equals(type)) {
            if (d != null) {
                throw new Refuse(1001, "该手机号已注册，请直接登录");
            }
        } else if ("2".equals(type)) {
            if (d == null) {
                throw new Refuse(1001, "该手机号尚未注册，请先注册");
            }
        } else {
            throw new Refuse(0, "发送类型错误");
        }
        String sms = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, obj("code", sms, "type", type, "ms", now()));
        lastSms.put(phone, sms);
        System.out.println("[stubserver] SMS to " + phone + ": " + sms);
        return ok("验证码已发送", null);
    }

    private void useSms(String phone, String code, String type) {
        JSONObject c = smsCodes.get(phone);
        if (c == null || !s(c, "code").equals(code) || !s(c, "type").equals(type)) {
            throw new Refuse(0, "短信验证码错误");
        }
        smsCodes.remove(phone);
        if (now() - c.getLongValue("ms") > settings().getIntValue("sms_valid_minutes") * MINUTE) {
            throw new Refuse(0, "短信验证码已过期，请重新获取");
        }
    }

    private JSONObject login(Req r) {
        String phone = r.p("phone_no");
        JSONObject d = doctorByPhone(phone);
        if (d == null) {
            throw new Refuse(0, "该手机号尚未注册");
        }
        useSms(phone, r.p("verify_code"), "2");
        return ok("登录成功", homeData(r, d, newToken(d)));
    }

    private JSONObject register(Req r) {
        String phone = r.p("phone_no");
        if (doctorByPhone(phone) != null) {
            throw new Refuse(0, "该手机号已注册，请直接登录");
        }
        String recommend = r.p("recommend_code");
        JSONObject referrer = null;
        if (!recommend.isEmpty()) {
            for (JSONObject d : rows("doctors")) {
                if (recommend.equalsIgnoreCase(s(d, "invit_code"))) {
                    referrer = d;
                }
            }
            if (referrer == null) {
                throw new Refuse(0, "推荐码不存在");
            }
        }
        useSms(phone, r.p("verify_code"), "1");
        String id = nextId("doctors", "doctor_id");
        JSONObject d = obj("doctor_id", id, "phone", phone, "name", "", "im_id", "doc_" + id, "hospital", "",
                "department_id", "", "title_id", "", "face", "", "check_status", "0", "is_perfect", "0",
                "service_type", "", "accept_status", "1", "accept_type", "", "is_inside", "0", "is_real_name", "N",
                "invit_code", "YS" + id, "good_percent", "", "bank_status", 1, "description", "", "good_at", "",
                "referrer", referrer == null ? "" : s(referrer, "doctor_id"));
        tableArray("doctors").add(d);
        return ok("注册成功", homeData(r, d, newToken(d)));
    }

    private String newToken(JSONObject d) {
        tokens.values().removeAll(Collections.singleton(s(d, "doctor_id")));
        String token = hex(16);
        tokens.put(token, s(d, "doctor_id"));
        return token;
    }

    private JSONObject homeData(Req r, JSONObject d, String token) {
        String id = s(d, "doctor_id");
        int done = 0;
        int taken = 0;
        int refused = 0;
        for (JSONObject o : rows("orders")) {
            if (id.equals(s(o, "doctor_id"))) {
                taken++;
                if ("Y".equals(s(o, "finish_flag"))) {
                    done++;
                }
            }
            if (list(o, "refused").contains(id)) {
                refused++;
            }
        }
        JSONObject doctor = obj("doctor_id", id, "doctor_name", s(d, "name"), "check_status", s(d, "check_status"),
                "hostpital", s(d, "hospital"), "department", deptName(d), "title", titleName(d), "face", s(d, "face"),
                "service_type", s(d, "service_type"), "accept_status", s(d, "accept_status"),
                "accept_type", s(d, "accept_type"), "is_inside", s(d, "is_inside"), "is_real_name", s(d, "is_real_name"),
                "personal_invit_code", s(d, "invit_code"));
        return obj("access_token", token, "is_perfect", s(d, "is_perfect"), "im_id", s(d, "im_id"),
                "cord_url", r.base() + "h5/doctorCard.html?doctor_id=" + id,
                "done_diagnosis_num", String.valueOf(done),
                "orders_percent", (taken + refused == 0 ? 100 : Math.round(taken * 100.0 / (taken + refused))) + "%",
                "doctor_good_percent", s(d, "good_percent"), "doctor", doctor);
    }

    private JSONObject logOff(Req r) {
        tokens.remove(r.token);
        r.me.put("accept_status", "1");
        r.me.put("accept_type", "");
        return ok("已退出登录", null);
    }

    private JSONObject setPushToken(Req r) {
        r.me.put("push", obj("client_id", r.p("client_id"), "device_token", r.p("device_token"), "env", r.p("env")));
        return ok("成功", null);
    }

    private JSONObject uploadImg(Req r) {
        String type = r.p("type");
        if (!type.equals("face") && !type.equals("hc")) {
            throw new Refuse(0, "图片类型错误");
        }
        byte[] f = r.files.get("file");
        if (f == null || f.length == 0) {
            throw new Refuse(0, "请选择要上传的图片");
        }
        String ct = r.fileTypes.get("file");
        String name = r.fileNames.get("file").toLowerCase();
        String ext = name.endsWith(".png") || "image/png".equals(ct) ? "png" : "jpg";
        String path = "upload/" + type + "/" + s(r.me, "doctor_id") + "_" + hex(6) + "." + ext;
        files.put(path, f);
        fileTypes.put(path, ext.equals("png") ? "image/png" : "image/jpeg");
        return ok("上传成功", obj("image_url", path));
    }

    private JSONObject uploadLog(Req r) {
        byte[] f = r.files.get("file");
        if (f == null) {
            return obj("ret", 0, "msg", "没有日志文件", "data", new JSONObject());
        }
        uploadedLogs.add(obj("uid", r.p("uid"), "phone", r.p("phone"), "plat", r.p("plat"), "os", r.p("os"),
                "file", new String(f, UTF8)));
        return ok("上传成功", null);
    }

    // ---------------------------------------------------------------- home and orders

    private JSONObject notifyOnOff(Req r) {
        JSONObject d = r.me;
        if ("0".equals(r.p("type"))) {
            if (!"2".equals(s(d, "check_status"))) {
                throw new Refuse(0, "认证通过后才能接诊");
            }
            if ("0".equals(s(d, "accept_status"))) {
                throw new Refuse(5000, "您已在接诊中");
            }
            String types = normTypes(r.p("service_type").isEmpty() ? s(d, "service_type") : r.p("service_type"));
            if (types.isEmpty()) {
                throw new Refuse(0, "请选择接诊的服务类型");
            }
            for (String t : types.split("\\|")) {
                if (!s(d, "service_type").contains(t)) {
                    throw new Refuse(0, "您尚未开通" + typeName(t) + "服务");
                }
            }
            d.put("accept_status", "0");
            d.put("accept_type", types);
            return ok("已开始接诊", null);
        } else if ("1".equals(r.p("type"))) {
            if (!"0".equals(s(d, "accept_status"))) {
                throw new Refuse(0, "您当前未在接诊");
            }
            d.put("accept_status", "1");
            d.put("accept_type", "");
            return ok("已暂停接诊", null);
        }
        throw new Refuse(0, "参数错误");
    }

    /** "P|M" -> "M|P": known letters in M, V, P order; unknown letters are refused. */
    private static String normTypes(String types) {
        StringBuilder sb = new StringBuilder();
        for (String t : types.split("\\|")) {
            if (!t.trim().isEmpty() && !"M".equals(t.trim()) && !"V".equals(t.trim()) && !"P".equals(t.trim())) {
                throw new Refuse(0, "服务类型错误");
            }
        }
        for (String t : new String[]{"M", "V", "P"}) {
            if (Arrays.asList(types.replace(" ", "").split("\\|")).contains(t)) {
                sb.append(sb.length() > 0 ? "|" : "").append(t);
            }
        }
        return sb.toString();
    }

    private String typeName(String t) {
        String n = s(settings().getJSONObject("income_types"), t);
        return n.isEmpty() ? t : n;
    }

    /** A pending (N) order the doctor may take now. A directed order past its window returns to the pool. */
    private boolean openTo(JSONObject o, JSONObject d) {
        if (!"N".equals(s(o, "finish_flag"))) {
            return false;
        }
        String id = s(d, "doctor_id");
        String to = s(o, "to_doctor_id");
        if (!to.isEmpty() && now() > o.getLongValue("dispatch_ms") + window()) {
            o.remove("to_doctor_id");
            o.remove("dispatch_ms");
            to = "";
        }
        if (list(o, "refused").contains(id)) {
            return false;
        }
        if (!to.isEmpty()) {
            return to.equals(id);
        }
        if (!"2".equals(s(d, "check_status")) || !"0".equals(s(d, "accept_status"))
                || !s(d, "accept_type").contains(s(o, "service_type"))) {
            return false;
        }
        return s(o, "clinic_id").isEmpty() || inClinic(clinic(s(o, "clinic_id")), id);
    }

    private long window() {
        return settings().getIntValue("accept_window_minutes") * MINUTE;
    }

    private JSONObject orderList(Req r) {
        final String me = s(r.me, "doctor_id");
        int req = r.i("req_type", 0);
        List<JSONObject> all = new ArrayList<>();
        int doing = 0;
        for (JSONObject o : rows("orders")) {
            String flag = s(o, "finish_flag");
            boolean mine = me.equals(s(o, "doctor_id"));
            if (mine && "D".equals(flag)) {
                doing++;
            }
            if ((req == 0 && mine) || (req == 1 && mine && "D".equals(flag)) || (req == 2 && mine && "Y".equals(flag))
                    || (req == 3 && mine && "C".equals(flag)) || (req == 4 && ((mine && "D".equals(flag)) || openTo(o, r.me)))) {
                all.add(o);
            }
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                int byRank = Integer.compare(rank(x), rank(y));
                return byRank != 0 ? byRank : Long.compare(y.getLongValue("create_ms"), x.getLongValue("create_ms"));
            }

            /** In progress first, then the ones directed to me, then the pool. */
            private int rank(JSONObject o) {
                return !"N".equals(s(o, "finish_flag")) ? 0 : me.equals(s(o, "to_doctor_id")) ? 1 : 2;
            }
        });
        int size = pageSize(r);
        JSONArray rowsOut = new JSONArray();
        for (JSONObject o : page(all, r.i("page_index", 1), size)) {
            rowsOut.add(orderRow(r, o));
        }
        return ok("成功", obj("inquery_list", rowsOut, "total_page", pages(all.size(), size), "total_doing", String.valueOf(doing)));
    }

    private JSONObject orderRow(Req r, JSONObject o) {
        JSONObject p = patient(s(o, "patient_id"));
        boolean pending = "N".equals(s(o, "finish_flag"));
        boolean countdown = pending && s(r.me, "doctor_id").equals(s(o, "to_doctor_id"));
        long now = now();
        JSONObject inquery = obj("inquery_id", s(o, "inquery_id"), "room_id", s(o, "room_id"),
                "serviceType", s(o, "service_type"), "create_time", time(o.getLongValue("create_ms")),
                "self_desc", s(o, "self_desc"), "photos", urls(r, list(o, "photos")), "isCanRefuse", pending ? "1" : "0",
                "finish_flag", s(o, "finish_flag"), "isNeedCountDown", countdown ? "1" : "0",
                "guest_department", s(o, "guest_department"));
        return obj("inquery", inquery, "patient", patientBrief(p),
                "beginTimestamp", countdown ? String.valueOf(now) : "",
                "endTimestamp", countdown ? String.valueOf(o.getLongValue("dispatch_ms") + window()) : "");
    }

    private JSONObject accept(Req r) {
        JSONObject o = order(r.p("inquery_id"));
        String me = s(r.me, "doctor_id");
        if (o == null) {
            throw new Refuse(0, "诊单不存在");
        }
        String flag = s(o, "finish_flag");
        JSONObject data = obj("server_type", s(o, "service_type"), "room_id", s(o, "room_id"));
        if ("C".equals(flag)) {
            throw new Refuse(920003, "患者已取消该诊单");
        }
        if (!"N".equals(flag)) {
            if (!me.equals(s(o, "doctor_id"))) {
                throw new Refuse(920002, "该诊单已被其他医生接诊");
            }
            if ("D".equals(flag)) {
                throw new Refuse(920015, "您已接过该诊单").data(data);
            }
            throw new Refuse(920016, "该诊单已完成");
        }
        if (!openTo(o, r.me)) {
            throw new Refuse(920013, "该诊单已失效");
        }
        o.put("doctor_id", me);
        o.put("finish_flag", "D");
        o.put("accept_ms", now());
        o.remove("to_doctor_id");
        o.remove("dispatch_ms");
        if ("P".equals(s(o, "service_type"))) {
            if (s(o, "room_id").isEmpty()) {
                o.put("room_id", "room_" + s(o, "inquery_id"));
            }
            addEvent(o, 1001, s(r.me, "name") + "医生已接诊", null);
        }
        return ok("接单成功", obj("server_type", s(o, "service_type"), "room_id", s(o, "room_id")));
    }

    private JSONObject refuse(Req r) {
        JSONObject o = order(r.p("inquery_id"));
        if (o == null) {
            throw new Refuse(0, "诊单不存在");
        }
        if (!openTo(o, r.me)) {
            throw new Refuse(0, "该诊单已失效");
        }
        list(o, "refused").add(s(r.me, "doctor_id"));
        o.remove("to_doctor_id");
        o.remove("dispatch_ms");
        return ok("已拒绝该诊单", null);
    }

    private JSONObject activities(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject act : rows("activities")) {
            if (act.getBooleanValue("online")) {
                out.add(obj("item_name", s(act, "item_name"), "icon_url", s(act, "icon"),
                        "h5_url", r.base() + "h5/activity.html?id=" + s(act, "id")));
            }
        }
        return ok("成功", obj("activity_list", out));
    }

    private JSONObject details(Req r) {
        JSONObject o = order(r.p("inquery_id"));
        if (o == null) {
            throw new Refuse(0, "诊单不存在");
        }
        JSONObject c = clinic(s(o, "clinic_id"));
        JSONObject inquery = obj("finish_flag", s(o, "finish_flag"), "inquery_id", s(o, "inquery_id"),
                "self_desc", s(o, "self_desc"), "photos", urls(r, list(o, "photos")),
                "prescribe_photos", urls(r, list(o, "prescribe_photos")), "service_type", s(o, "service_type"),
                "is_can_make_recipe", s(o, "is_can_make_recipe"), "guest_department", s(o, "guest_department"),
                "doctor_desc", s(o, "doctor_desc"), "clinic_id", c == null ? "" : s(c, "clinic_id"),
                "clinic_name", c == null ? "" : s(c, "clinic_name"), "consult", s(o, "consult"),
                "recipe_status", s(o, "recipe_status"), "recipe_check", s(o, "recipe_check"),
                "initial_check", s(o, "initial_check"));
        JSONArray drugs = new JSONArray();
        JSONObject recipe = row("recipes", "recipe_id", s(o, "recipe_id"));
        if (recipe != null) {
            for (Object x : recipe.getJSONArray("drugs")) {
                JSONObject g = (JSONObject) x;
                drugs.add(obj("drug_code", s(g, "drugCode"), "drug_name", s(g, "drugName"),
                        "specification", s(g, "specification"), "specification_num", s(g, "specificationNum"),
                        "dosage_num", s(g, "dosageNum"), "dosage_unit", label("dosage_units", s(g, "dosageUnit")),
                        "frequency", label("frequencies", s(g, "frequency"))));
            }
        }
        return ok("成功", obj("patient", patientBrief(patient(s(o, "patient_id"))), "inquery", inquery, "drug_list", drugs));
    }

    /** The caller's order in progress, or a refusal. */
    private JSONObject myOpenOrder(Req r) {
        JSONObject o = order(r.p("inquery_id"));
        if (o == null) {
            throw new Refuse(0, "诊单不存在");
        }
        if (!s(r.me, "doctor_id").equals(s(o, "doctor_id"))) {
            throw new Refuse(0, "这不是您的诊单");
        }
        if (!"D".equals(s(o, "finish_flag"))) {
            throw new Refuse(0, "Y".equals(s(o, "finish_flag")) ? "该诊单已完成" : "C".equals(s(o, "finish_flag"))
                    ? "该诊单已取消" : "该诊单尚未接诊");
        }
        return o;
    }

    private JSONObject mobileCallup(Req r) {
        JSONObject o = myOpenOrder(r);
        JSONObject p = patient(s(o, "patient_id"));
        o.put("calls", o.getIntValue("calls") + 1);
        o.put("has_record", "Y");
        // Nothing is dialled in this stub. The call-back is only counted on the order and printed
        // on the console with both phone numbers. The reply still tells the doctor to expect an
        // incoming call.
        System.out.println("[stubserver] call-back for order " + s(o, "inquery_id") + ": " + s(r.me, "phone")
                + " <-> " + s(p, "phone"));
        return ok("回拨请求已发出，请注意接听来电", null);
    }

    private JSONObject videoCallup(Req r) {
        JSONObject o = myOpenOrder(r);
        if ("M".equals(s(o, "service_type"))) {
            throw new Refuse(0, "电话问诊不能视频回拨");
        }
        JSONObject p = patient(s(o, "patient_id"));
        String id = s(o, "inquery_id");
        o.put("video_calls", o.getIntValue("video_calls") + 1);
        o.put("has_record", "Y");
        // The four channel and recording keys are random hex drawn for each call and are tied to
        // no video service, so no session can be opened with them. roomID is built from the order
        // id and the running call count; for example, the second video call of order 7 gives
        // "inq7_2".
        JSONObject data = obj("toID", s(p, "im_id"), "createTime", String.valueOf(now()),
                "conversationID", s(o, "room_id").isEmpty() ? "video_" + id : s(o, "room_id"), "toName", s(p, "name"),
                "fromID", s(r.me, "im_id"), "fromName", s(r.me, "name"), "roomID", "inq" + id + "_" + o.getIntValue("video_calls"),
                "fromChannelKey", hex(16), "toRecordingKey", hex(16), "toChannelKey", hex(16), "fromRecordingKey", hex(16),
                "fromUID", s(r.me, "doctor_id"), "toUID", s(p, "patient_id"), "inqueryID", id);
        o.put("last_video", data);
        return ok("正在呼叫患者", data);
    }

    private JSONObject videoPrompt(Req r) {
        JSONObject o = myOpenOrder(r);
        o.put("video_prompts", o.getIntValue("video_prompts") + 1);
        // The patient is not notified here. The prompt is only counted on the order and printed on
        // the console, although the reply says the patient has been notified.
        System.out.println("[stubserver] video prompt to patient of order " + s(o, "inquery_id"));
        return ok("已通知患者", null);
    }

    private JSONObject cancel(Req r) {
        JSONObject o = myOpenOrder(r);
        if (r.p("reason").isEmpty()) {
            throw new Refuse(0, "请选择取消原因");
        }
        o.put("finish_flag", "C");
        o.put("cancel_reason", r.p("reason"));
        o.put("cancel_by", s(r.me, "doctor_id"));
        if ("P".equals(s(o, "service_type"))) {
            addEvent(o, 1001, "医生已取消本次问诊：" + r.p("reason"), null);
        }
        return ok("诊单已取消", null);
    }

    private JSONObject departmentOnline(Req r) {
        String dept = r.p("id");
        String type = r.p("service_type");
        JSONArray out = new JSONArray();
        for (JSONObject d : rows("doctors")) {
            if (dept.equals(s(d, "department_id")) && "2".equals(s(d, "check_status")) && "0".equals(s(d, "accept_status"))
                    && s(d, "accept_type").contains(type) && d != r.me) {
                out.add(obj("id", s(d, "doctor_id"), "name", s(d, "name"), "face", faceUrl(r, d),
                        "title", titleName(d), "hospital_name", s(d, "hospital")));
            }
        }
        return ok("成功", obj("doctor_list", out));
    }

    private JSONObject transfer(Req r) {
        JSONObject o = myOpenOrder(r);
        JSONObject to = doctor(r.p("to_doctor_id"));
        if (to == null || to == r.me || !"2".equals(s(to, "check_status"))) {
            throw new Refuse(0, "请选择要转诊的医生");
        }
        if (!s(to, "service_type").contains(s(o, "service_type"))) {
            throw new Refuse(0, "该医生未开通" + typeName(s(o, "service_type")) + "服务");
        }
        if (!s(o, "clinic_id").isEmpty() && !inClinic(clinic(s(o, "clinic_id")), s(to, "doctor_id"))) {
            throw new Refuse(0, "该医生不是本诊所成员");
        }
        list(o, "refused").add(s(r.me, "doctor_id"));
        o.put("transferred_from", s(r.me, "doctor_id"));
        o.remove("doctor_id");
        o.put("finish_flag", "N");
        o.put("to_doctor_id", s(to, "doctor_id"));
        o.put("dispatch_ms", now());
        return ok("转诊成功，等待" + s(to, "name") + "医生接诊", null);
    }

    private JSONObject clinicTransferList(Req r) {
        JSONObject c = clinic(r.p("clinic_id"));
        if (c == null || !inClinic(c, s(r.me, "doctor_id"))) {
            throw new Refuse(0, "您不是该诊所成员");
        }
        JSONArray out = new JSONArray();
        for (JSONObject d : clinicDoctors(c)) {
            if (d != r.me && "2".equals(s(d, "check_status")) && s(d, "service_type").contains(r.p("service_type"))) {
                out.add(memberRow(r, c, d));
            }
        }
        return ok("成功", obj("doc_list", out, "total_page", 1));
    }

    private JSONObject fillAdvice(Req r) {
        JSONObject o = myOpenOrder(r);
        boolean phone = "M".equals(s(o, "service_type"));
        return ok("成功", obj("has_record", !phone || "Y".equals(s(o, "has_record")) ? "Y" : "N",
                "recipe_status", "1".equals(s(o, "is_can_make_recipe")) ? "Y" : "N",
                "complaints_show", "Y", "diagnosis_show", "Y", "proposal_show", "Y", "service_type", s(o, "service_type")));
    }

    private JSONObject drugSearch(Req r) {
        String key = r.p("key_word");
        if (key.isEmpty()) {
            throw new Refuse(0, "请输入药品名称");
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject g : rows("drugs")) {
            if (s(g, "drug_name").contains(key) || s(g, "brand").contains(key) || s(g, "drugDesc").contains(key)) {
                all.add(g);
            }
        }
        int size = pageSize(r);
        int index = Math.max(1, r.i("page_index", 1));
        JSONArray out = new JSONArray();
        for (JSONObject g : page(all, index, size)) {
            JSONObject spec = g.getJSONObject("spec");
            out.add(obj("drug_code", s(g, "drug_code"), "drug_name", s(g, "drug_name"), "specification", s(g, "specification"),
                    "productNo", s(g, "productNo"), "productOriginalPrice", g.getDoubleValue("productOriginalPrice"),
                    "store", s(g, "store"), "prescription", g.getIntValue("prescription"),
                    "taking_type", spec.getIntValue("takingType"), "specification_num", spec.getIntValue("specificationNum"),
                    "price", g.getDoubleValue("price"), "detail_url", "",
                    "picture", s(g, "picture").isEmpty() ? "" : r.base() + "img/" + s(g, "picture"),
                    "brand", s(g, "brand"), "vender_type", s(g, "vender_type"), "province", s(g, "province"),
                    "drugDesc", s(g, "drugDesc")));
        }
        JSONObject info = obj("totalPage", String.valueOf(pages(all.size(), size)), "totalCount", String.valueOf(all.size()),
                "pageSize", String.valueOf(size), "pageIndex", String.valueOf(index));
        return ok("成功", obj("pageInfo", info, "drugList", out));
    }

    private JSONObject drugSpec(Req r) {
        JSONObject g = row("drugs", "drug_code", r.p("drug_code"));
        if (g == null) {
            throw new Refuse(0, "药品不存在");
        }
        JSONObject spec = g.getJSONObject("spec");
        return ok("成功", obj("drugCode", s(g, "drug_code"), "specificationNum", spec.getIntValue("specificationNum"),
                "dosageNum", s(spec, "dosageNum"), "dosageUnit", spec.getIntValue("dosageUnit"),
                "takingType", spec.getIntValue("takingType"), "frequency", s(spec, "frequency")));
    }

    private JSONObject finishDiagnosis(Req r) {
        JSONObject o = myOpenOrder(r);
        // as the advice screen: some text or a drug (video orders from the detail carry drugs alone)
        if (r.p("doctor_desc").isEmpty() && r.p("initial_check").isEmpty() && r.p("consult").isEmpty() && r.p("drug").isEmpty()) {
            throw new Refuse(0, "请填写诊断建议");
        }
        JSONArray drugs;
        try {
            drugs = r.p("drug").isEmpty() ? new JSONArray() : JSON.parseArray(r.p("drug"));
        } catch (RuntimeException e) {
            throw new Refuse(0, "药品数据格式错误");
        }
        JSONObject recipe = null;
        if ("Y".equals(r.p("recipe_status")) && !drugs.isEmpty()) {
            if (!"1".equals(s(o, "is_can_make_recipe"))) {
                throw new Refuse(0, "该诊单不能开具处方");
            }
            if (drugs.size() > 5) {
                throw new Refuse(0, "一张处方最多开5种药品");
            }
            if (r.p("recipe_check").isEmpty()) {
                throw new Refuse(0, "请填写处方诊断");
            }
            for (Object x : drugs) {
                if (row("drugs", "drug_code", s((JSONObject) x, "drugCode")) == null) {
                    throw new Refuse(0, "药品不存在：" + s((JSONObject) x, "drugName"));
                }
            }
            String id = nextId("recipes", "recipe_id");
            recipe = obj("recipe_id", id, "recipe_code", "CF" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id,
                    "inquery_id", s(o, "inquery_id"), "ms", now(), "drugs", drugs);
            tableArray("recipes").add(recipe);
            o.put("recipe_id", id);
        }
        for (String k : new String[]{"doctor_desc", "initial_check", "consult", "recipe_check"}) {
            o.put(k, r.p(k));
        }
        o.put("recipe_status", recipe == null ? "N" : "Y");
        if ("P".equals(s(o, "service_type"))) {
            if (recipe != null) {
                addEvent(o, 2002, s(r.me, "name") + "医生已为您开具处方", s(recipe, "recipe_id"));
            } else {
                addEvent(o, 1001, s(r.me, "name") + "医生已填写诊断建议", null);
            }
        } else {
            finish(o);
        }
        JSONObject p = patient(s(o, "patient_id"));
        return ok("提交成功", obj("id", recipe == null ? 0 : recipe.getIntValue("recipe_id"),
                "inqueryId", o.getIntValue("inquery_id"), "doctorId", r.me.getIntValue("doctor_id"),
                "doctorName", s(r.me, "name"), "doctorDesc", s(o, "doctor_desc"),
                "recipeCode", recipe == null ? "" : s(recipe, "recipe_code"), "patinetName", s(p, "name"),
                "patinetSex", s(p, "sex"), "patinetAge", p.getIntValue("age"), "department", s(o, "guest_department"),
                "recipeTime", recipe == null ? 0 : recipe.getLongValue("ms"), "content", s(o, "consult"),
                "status", recipe == null ? 0 : 1));
    }

    /** The order is done: it counts for the doctor and earns its service price. */
    private void finish(JSONObject o) {
        o.put("finish_flag", "Y");
        o.put("finish_ms", now());
        String type = s(o, "service_type");
        tableArray("incomes").add(obj("doctor_id", s(o, "doctor_id"), "ms", now(),
                "amount", s(settings().getJSONObject("prices"), type), "type", typeName(type), "inquery_id", s(o, "inquery_id")));
    }

    private JSONObject recipeInfo(Req r) {
        JSONObject recipe = row("recipes", "recipe_id", r.p("recipe_id"));
        if (recipe == null) {
            throw new Refuse(0, "处方不存在");
        }
        JSONObject o = order(s(recipe, "inquery_id"));
        JSONObject p = patient(s(o, "patient_id"));
        JSONObject d = doctor(s(o, "doctor_id"));
        JSONArray drugs = new JSONArray();
        for (Object x : recipe.getJSONArray("drugs")) {
            JSONObject g = (JSONObject) x;
            drugs.add(obj("drugName", s(g, "drugName"), "specification", s(g, "specification"),
                    "count", s(g, "specificationNum"), "takeType", g.getIntValue("takingType"),
                    "frequencyType", s(g, "frequency"), "unitCount", s(g, "dosageNum"), "unitType", g.getIntValue("dosageUnit")));
        }
        String phone = s(p, "phone");
        return ok("成功", obj("doctorName", s(d, "name"), "recipeCode", s(recipe, "recipe_code"), "name", s(p, "name"),
                "sex", s(p, "sex"), "age", s(p, "age") + s(p, "age_type"), "archiveCode", s(p, "archive_code"),
                "department", s(o, "guest_department"),
                "mobile", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone,
                "doctorDesc", s(o, "recipe_check").isEmpty() ? s(o, "doctor_desc") : s(o, "recipe_check"),
                "recipeTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(recipe.getLongValue("ms"))),
                // the prescribing doctor's seal (a placeholder image per doctor); no pharmacist reviews here, so theirs stay empty
                "doctorSeal", r.base() + "img/seed/seal_" + s(d, "doctor_id") + ".png", "dosagePharmacistSeal", "",
                "assessorPharmacistSeal", "", "drugsDetail", drugs));
    }

    // ---------------------------------------------------------------- chat

    private JSONObject addMessage(String inqueryId, String act, String type, String content) {
        JSONObject m = obj("chat_id", Long.parseLong(nextId("messages", "chat_id")), "inquery_id", inqueryId,
                "act_type", act, "chat_type", type, "chat_content", content, "ms", now());
        tableArray("messages").add(m);
        return m;
    }

    private JSONObject addEvent(JSONObject o, int event, String content, String recipeId) {
        Object data = recipeId == null ? content : obj("content", content, "recipe_id", recipeId);
        return addMessage(s(o, "inquery_id"), "1", "3", obj("event_id", event, "event_data", data).toJSONString());
    }

    private JSONObject history(Req r) {
        JSONObject o = order(r.p("inquery_id"));
        if (o == null) {
            throw new Refuse(0, "诊单不存在");
        }
        long readId = Math.max(0, r.i("read_id", 0));
        JSONObject p = patient(s(o, "patient_id"));
        JSONObject d = doctor(s(o, "doctor_id"));
        List<JSONObject> msgs = new ArrayList<>();
        for (JSONObject m : rows("messages")) {
            if (s(o, "inquery_id").equals(s(m, "inquery_id")) && m.getLongValue("chat_id") > readId) {
                msgs.add(m);
            }
        }
        Collections.sort(msgs, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(x.getLongValue("chat_id"), y.getLongValue("chat_id"));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject m : msgs) {
            out.add(obj("chat_id", s(m, "chat_id"), "act_type", s(m, "act_type"), "chat_type", s(m, "chat_type"),
                    "chat_content", s(m, "chat_content"), "chat_send_time", m.getLongValue("ms"),
                    "inquery_id", s(o, "inquery_id"), "patient_id", s(p, "patient_id"), "user_name", s(p, "name"),
                    "doctor_id", s(d, "doctor_id"), "doctor_name", s(d, "name"), "doctorName", s(d, "name"),
                    "face", "1".equals(s(m, "act_type")) ? s(d, "face") : ""));
        }
        String max = msgs.isEmpty() ? String.valueOf(readId) : s(msgs.get(msgs.size() - 1), "chat_id");
        return ok("成功", obj("count_id", out.size(), "max_id", max, "chat_list", out));
    }

    private JSONObject sendMsg(Req r) {
        JSONObject o = myOpenOrder(r);
        if (!"P".equals(s(o, "service_type"))) {
            throw new Refuse(0, "只有图文问诊可以发送消息");
        }
        String type = r.p("chat_type");
        if (!"0".equals(type) && !"1".equals(type)) {
            throw new Refuse(0, "消息类型错误");
        }
        if (r.p("chat_content").isEmpty()) {
            throw new Refuse(0, "消息内容不能为空");
        }
        JSONObject m = addMessage(s(o, "inquery_id"), "1", type, r.p("chat_content"));
        return ok("发送成功", obj("read_id", m.getLongValue("chat_id")));
    }

    private JSONObject exitChat(Req r) {
        JSONObject o = myOpenOrder(r);
        if (!"P".equals(s(o, "service_type"))) {
            throw new Refuse(0, "该诊单不是图文问诊");
        }
        JSONObject m = addEvent(o, 1001, "本次问诊已结束", null);
        finish(o);
        return ok("问诊已结束", obj("read_id", m.getLongValue("chat_id")));
    }

    // ---------------------------------------------------------------- clinics

    private JSONObject clinic(String id) {
        return id == null || id.isEmpty() ? null : row("clinics", "clinic_id", id);
    }

    private JSONObject membership(JSONObject c, String doctorId) {
        for (Object x : c.getJSONArray("members")) {
            if (doctorId.equals(s((JSONObject) x, "doctor_id"))) {
                return (JSONObject) x;
            }
        }
        return null;
    }

    /** The owner or a joined member. */
    private boolean inClinic(JSONObject c, String doctorId) {
        if (c == null) {
            return false;
        }
        JSONObject m = membership(c, doctorId);
        return doctorId.equals(s(c, "doctor_id")) || (m != null && "1".equals(s(m, "join_status")));
    }

    /** The owner first, then the joined members. */
    private List<JSONObject> clinicDoctors(JSONObject c) {
        List<JSONObject> out = new ArrayList<>();
        out.add(doctor(s(c, "doctor_id")));
        for (Object x : c.getJSONArray("members")) {
            if ("1".equals(s((JSONObject) x, "join_status"))) {
                out.add(doctor(s((JSONObject) x, "doctor_id")));
            }
        }
        return out;
    }

    /** Relation of a doctor to a clinic: 0 owner, 1 none, 2 applied, 3 joined, 4 invited. */
    private String relation(JSONObject c, String doctorId) {
        if (doctorId.equals(s(c, "doctor_id"))) {
            return "0";
        }
        JSONObject m = membership(c, doctorId);
        if (m == null) {
            return "1";
        }
        return "1".equals(s(m, "join_status")) ? "3" : "0".equals(s(m, "add_type")) ? "2" : "4";
    }

    private JSONObject ownClinic(JSONObject d) {
        for (JSONObject c : rows("clinics")) {
            if (s(d, "doctor_id").equals(s(c, "doctor_id"))) {
                return c;
            }
        }
        return null;
    }

    private JSONObject ownedClinic(Req r) {
        JSONObject c = clinic(r.p("clinic_id"));
        if (c == null) {
            throw new Refuse(0, "诊所不存在");
        }
        if (!s(r.me, "doctor_id").equals(s(c, "doctor_id"))) {
            throw new Refuse(0, "只有诊所负责人可以进行此操作");
        }
        return c;
    }

    private String qr(Req r, JSONObject c) {
        return r.base() + "h5/clinicCard.html?clinic_id=" + s(c, "clinic_id");
    }

    private JSONObject memberRow(Req r, JSONObject c, JSONObject d) {
        JSONObject m = membership(c, s(d, "doctor_id"));
        return obj("doctor_id", s(d, "doctor_id"), "doctor_name", s(d, "name"), "face", faceUrl(r, d),
                "is_clinicer", s(d, "doctor_id").equals(s(c, "doctor_id")) ? "Y" : "N", "title", titleName(d),
                "department", deptName(d), "hospital", s(d, "hospital"),
                "add_type", m == null ? "" : s(m, "add_type"), "status", m == null ? "" : s(m, "join_status"));
    }

    private JSONObject myClinic(Req r) {
        String me = s(r.me, "doctor_id");
        List<JSONObject> mine = new ArrayList<>();
        JSONObject own = ownClinic(r.me);
        if (own != null) {
            mine.add(own);
        }
        for (JSONObject c : rows("clinics")) {
            if (membership(c, me) != null) {
                mine.add(c);
            }
        }
        int size = settings().getIntValue("clinic_page_size");
        JSONArray out = new JSONArray();
        for (JSONObject c : page(mine, r.i("page_index", 1), size)) {
            JSONObject owner = doctor(s(c, "doctor_id"));
            JSONObject m = membership(c, me);
            out.add(obj("clinicId", s(c, "clinic_id"), "isOneself", c == own ? "2" : "1", "clinicerId", s(owner, "doctor_id"),
                    "face", faceUrl(r, owner), "clinicName", s(c, "clinic_name"), "doctor_name", s(owner, "name"),
                    "hospital", s(owner, "hospital"), "department", deptName(owner), "title", titleName(owner),
                    "valuedNum", s(c, "valued_num"), "description", s(c, "description"),
                    "expertTeam", c.getIntValue("expert_team"), "status", s(c, "status"), "qrcode_url", qr(r, c),
                    "addType", m == null ? "" : s(m, "add_type"), "joinStatus", m == null ? "1" : s(m, "join_status"),
                    "serviceType", s(c, "service_type")));
        }
        return ok("成功", obj("clinicList", out, "totalPage", pages(mine.size(), size),
                "currDoctorStatus", "2".equals(s(r.me, "check_status")) ? "1" : "0",
                "canCreatClinic", own == null ? "Y" : "N", "can_addmore_clinic", own == null ? "1" : "0"));
    }

    private JSONObject applyClinic(Req r) {
        if (!"2".equals(s(r.me, "check_status"))) {
            throw new Refuse(0, "认证通过后才能申请诊所");
        }
        if (ownClinic(r.me) != null) {
            throw new Refuse(0, "您已申请过诊所");
        }
        String name = r.p("clinic_name");
        if (name.isEmpty() || name.length() > 30) {
            throw new Refuse(0, "请输入30字以内的诊所名称");
        }
        if (r.p("description").length() > 500) {
            throw new Refuse(0, "诊所简介不能超过500字");
        }
        StringBuilder types = new StringBuilder();
        for (String t : new String[]{"M", "V"}) {
            if (s(r.me, "service_type").contains(t)) {
                types.append(types.length() > 0 ? "|" : "").append(t);
            }
        }
        tableArray("clinics").add(obj("clinic_id", nextId("clinics", "clinic_id"), "clinic_name", name, "doctor_id", s(r.me, "doctor_id"),
                "description", r.p("description"), "status", "0", "expert_team", 0, "valued_num", "",
                "service_type", types.toString(), "province", "", "city", "", "members", new JSONArray()));
        return ok("申请成功", null);
    }

    private JSONObject clinicDetail(Req r) {
        JSONObject c = clinic(r.p("clinic_id"));
        if (c == null) {
            // the detail screen shows msg when ret 1 comes without data
            return obj("ret", 1, "msg", "诊所不存在或已关闭");
        }
        JSONObject owner = doctor(s(c, "doctor_id"));
        return ok("成功", obj("clinic_id", s(c, "clinic_id"), "doctor_id", s(owner, "doctor_id"), "face", faceUrl(r, owner),
                "label_status", relation(c, s(r.me, "doctor_id")), "clinic_name", s(c, "clinic_name"),
                "doctor_name", s(owner, "name"), "hospital", s(owner, "hospital"), "department", deptName(owner),
                "title", titleName(owner), "description", s(c, "description"), "expert_team", c.getIntValue("expert_team"),
                "valued_num", s(c, "valued_num"), "status", s(c, "status"), "qrcode_url", qr(r, c)));
    }

    private JSONObject addMember(Req r) {
        JSONObject c = clinic(r.p("clinic_id"));
        if (c == null) {
            throw new Refuse(0, "诊所不存在");
        }
        String me = s(r.me, "doctor_id");
        if ("2".equals(r.p("add_type"))) {
            if (!"1".equals(s(c, "status"))) {
                throw new Refuse(0, "该诊所尚未通过审核");
            }
            if (!"2".equals(s(r.me, "check_status"))) {
                throw new Refuse(0, "认证通过后才能加入诊所");
            }
            switch (relation(c, me)) {
                case "0":
                case "3":
                    throw new Refuse(0, "您已是该诊所成员");
                case "2":
                    throw new Refuse(0, "您已申请加入该诊所");
                case "4":
                    throw new Refuse(0, "该诊所已邀请您，请直接接受邀请");
                default:
                    c.getJSONArray("members").add(obj("doctor_id", me, "add_type", "0", "join_status", "0"));
                    return ok("申请已提交，等待诊所负责人同意", null);
            }
        } else if ("1".equals(r.p("add_type"))) {
            c = ownedClinic(r);
            JSONObject d = doctor(r.p("add_doctor_id"));
            if (d == null || !"2".equals(s(d, "check_status"))) {
                throw new Refuse(0, "只能邀请已认证的医生");
            }
            String id = s(d, "doctor_id");
            switch (relation(c, id)) {
                case "0":
                case "3":
                    throw new Refuse(0, "该医生已是诊所成员");
                case "2":
                    throw new Refuse(0, "该医生已申请加入，请直接同意");
                case "4":
                    return ok("已再次发送邀请", null);
                default:
                    if (clinicDoctors(c).size() >= settings().getIntValue("clinic_member_limit")) {
                        throw new Refuse(0, "诊所成员已满");
                    }
                    c.getJSONArray("members").add(obj("doctor_id", id, "add_type", "1", "join_status", "0"));
                    return ok("邀请已发送", null);
            }
        }
        throw new Refuse(0, "参数错误");
    }

    private JSONObject confirmJoin(Req r) {
        JSONObject c = clinic(r.p("clinic_id"));
        if (c == null) {
            throw new Refuse(0, "诊所不存在");
        }
        String me = s(r.me, "doctor_id");
        String id = r.p("doctor_id");
        JSONObject m = membership(c, id);
        if (id.equals(me) && "4".equals(relation(c, me))) {
            m.put("join_status", "1");
            return ok("已加入诊所", null);
        }
        if (me.equals(s(c, "doctor_id")) && "2".equals(relation(c, id))) {
            if (clinicDoctors(c).size() >= settings().getIntValue("clinic_member_limit")) {
                throw new Refuse(0, "诊所成员已满");
            }
            m.put("join_status", "1");
            return ok("已同意加入", null);
        }
        throw new Refuse(0, "没有待处理的申请或邀请");
    }

    private JSONObject delMember(Req r) {
        JSONObject c = clinic(r.p("clinic_id"));
        if (c == null) {
            throw new Refuse(0, "诊所不存在");
        }
        String me = s(r.me, "doctor_id");
        if ("2".equals(r.p("req_type"))) {
            if (me.equals(s(c, "doctor_id"))) {
                throw new Refuse(0, "诊所负责人不能退出诊所");
            }
            JSONObject m = membership(c, me);
            if (m == null) {
                throw new Refuse(0, "您不是该诊所成员");
            }
            c.getJSONArray("members").remove(m);
            return ok("已退出诊所", null);
        } else if ("1".equals(r.p("req_type"))) {
            c = ownedClinic(r);
            JSONObject m = membership(c, r.p("doctor_id"));
            if (m == null) {
                throw new Refuse(0, "该医生不是诊所成员");
            }
            c.getJSONArray("members").remove(m);
            return ok("已移除该成员", null);
        }
        throw new Refuse(0, "参数错误");
    }

    private JSONObject clinicMembers(Req r) {
        JSONObject c = clinic(r.p("clinic_id"));
        if (c == null) {
            throw new Refuse(0, "诊所不存在");
        }
        if ("1".equals(r.p("req_type"))) {
            return doctorCandidates(r, ownedClinic(r), "");
        }
        int size = pageSize(r);
        List<JSONObject> all = clinicDoctors(c);
        JSONArray out = new JSONArray();
        for (JSONObject d : page(all, r.i("page_index", 1), size)) {
            out.add(memberRow(r, c, d));
        }
        return ok("成功", obj("doc_list", out, "total_page", pages(all.size(), size)));
    }

    /** Certified doctors an owner may invite or accept (pending applications first), optionally by name or phone. */
    private JSONObject doctorCandidates(Req r, final JSONObject c, String key) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject d : rows("doctors")) {
            if ("2".equals(s(d, "check_status")) && !s(d, "doctor_id").equals(s(c, "doctor_id"))
                    && (key.isEmpty() || s(d, "name").contains(key) || s(d, "phone").contains(key))) {
                all.add(d);
            }
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Boolean.compare(!"2".equals(relation(c, s(x, "doctor_id"))), !"2".equals(relation(c, s(y, "doctor_id"))));
            }
        });
        int size = pageSize(r);
        JSONArray out = new JSONArray();
        for (JSONObject d : page(all, r.i("page_index", 1), size)) {
            // here is_clinicer tells a candidate who runs a clinic of their own (the add screen leaves them out)
            JSONObject row = memberRow(r, c, d);
            row.put("is_clinicer", ownClinic(d) != null ? "Y" : "N");
            out.add(row);
        }
        return ok("成功", obj("doc_list", out, "total_page", pages(all.size(), size)));
    }

    private JSONObject addMemberCheck(Req r) {
        JSONObject c = ownedClinic(r);
        if (!"1".equals(s(c, "status"))) {
            throw new Refuse(0, "诊所通过审核后才能添加成员");
        }
        if (clinicDoctors(c).size() >= settings().getIntValue("clinic_member_limit")) {
            throw new Refuse(0, "诊所成员已满");
        }
        return ok("成功", null);
    }

    private JSONObject searchDoctors(Req r) {
        JSONObject c = ownedClinic(r);
        if (r.p("doctor_name").isEmpty()) {
            throw new Refuse(0, "请输入医生姓名或手机号");
        }
        return doctorCandidates(r, c, r.p("doctor_name"));
    }

    private JSONObject doctorDetail(Req r) {
        JSONObject d = doctor(r.p("doctor_id"));
        if (d == null) {
            throw new Refuse(0, "医生不存在");
        }
        return ok("成功", personInfo(r, d, clinic(r.p("clinic_id"))));
    }

    /**
     * PersonInfoBean data. Without a clinic (personalInfo) face is a path under img/ and is_clinicer tells whether
     * the doctor owns a clinic; with one (doctorDetailUrl) face is a full URL, is_clinicer tells whether the caller
     * owns that clinic and label_status is the doctor's relation to it seen by its owner.
     */
    private JSONObject personInfo(Req r, JSONObject d, JSONObject c) {
        String check = s(d, "check_status");
        JSONObject out = obj("name", s(d, "name"), "hospital", s(d, "hospital"), "department", deptName(d),
                "title", titleName(d), "description", s(d, "description"), "good_at", s(d, "good_at"),
                "audited_status", "2".equals(check) ? "2" : "3".equals(check) ? "3" : "1", "is_inside", s(d, "is_inside"),
                "is_real_name", s(d, "is_real_name"), "service_type", s(d, "service_type"));
        if (c == null) {
            out.put("face", s(d, "face"));
            out.put("is_clinicer", ownClinic(d) != null ? "Y" : "N");
            out.put("label_status", "");
        } else {
            boolean owner = s(r.me, "doctor_id").equals(s(c, "doctor_id")) && d != r.me;
            String rel = relation(c, s(d, "doctor_id"));
            out.put("face", faceUrl(r, d));
            out.put("is_clinicer", owner ? "Y" : "N");
            out.put("label_status", "0".equals(rel) ? "" : rel);
        }
        return out;
    }

    private JSONObject clinicPatients(Req r) {
        JSONObject c = clinic(r.p("clinic_id"));
        if (!inClinic(c, s(r.me, "doctor_id"))) {
            throw new Refuse(0, "您不是该诊所成员");
        }
        String name = r.p("patient_name");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject o : rows("orders")) {
            JSONObject p = patient(s(o, "patient_id"));
            if (s(c, "clinic_id").equals(s(o, "clinic_id")) && !all.contains(p) && s(p, "name").contains(name)) {
                all.add(p);
            }
        }
        int size = pageSize(r);
        JSONArray out = new JSONArray();
        for (JSONObject p : page(all, r.i("page_index", 1), size)) {
            out.add(obj("patientId", s(p, "patient_id"), "name", s(p, "name"), "sex", s(p, "sex"), "age", s(p, "age"),
                    "ageType", s(p, "age_type"), "face", s(p, "face").isEmpty() ? "" : r.base() + "img/" + s(p, "face")));
        }
        return ok("成功", obj("totalPage", pages(all.size(), size), "patientList", out));
    }

    private JSONObject clinicQR(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject c : rows("clinics")) {
            if (inClinic(c, s(r.me, "doctor_id")) && "1".equals(s(c, "status"))) {
                JSONObject owner = doctor(s(c, "doctor_id"));
                out.add(obj("clinic_id", c.getIntValue("clinic_id"), "clinic_name", s(c, "clinic_name"), "qrcode_url", qr(r, c),
                        "face", faceUrl(r, owner), "valued_num", s(c, "valued_num"), "hospital", s(owner, "hospital"),
                        "title", titleName(owner), "department", deptName(owner), "doctor_name", s(owner, "name")));
            }
        }
        return ok("成功", obj("clinic_list", out));
    }

    private JSONObject searchClinics(Req r) {
        String req = r.p("req_type");
        String key = r.p("key_word");
        String province = "全部".equals(r.p("province")) ? "" : r.p("province");
        String city = "全部".equals(r.p("city")) ? "" : r.p("city");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : rows("clinics")) {
            JSONObject owner = doctor(s(c, "doctor_id"));
            boolean match;
            if ("1".equals(req) && key.startsWith("http")) {
                match = key.equals(qr(r, c)) || key.endsWith("clinic_id=" + s(c, "clinic_id"));
            } else {
                match = key.isEmpty() || s(c, "clinic_name").contains(key) || s(owner, "name").contains(key)
                        || s(owner, "hospital").contains(key);
            }
            if ("2".equals(req)) {
                match &= (r.p("department_id").isEmpty() || r.p("department_id").equals(s(owner, "department_id")))
                        && (r.p("title_id").isEmpty() || r.p("title_id").equals(s(owner, "title_id")))
                        && (province.isEmpty() || province.equals(s(c, "province")))
                        && (city.isEmpty() || city.equals(s(c, "city")));
            }
            if (match && "1".equals(s(c, "status"))) {
                all.add(c);
            }
        }
        int size = pageSize(r);
        JSONArray out = new JSONArray();
        for (JSONObject c : page(all, r.i("page_index", 1), size)) {
            JSONObject owner = doctor(s(c, "doctor_id"));
            String rel = relation(c, s(r.me, "doctor_id"));
            out.add(obj("clinicId", s(c, "clinic_id"), "clinicName", s(c, "clinic_name"), "department", deptName(owner),
                    "face", faceUrl(r, owner), "hospital", s(owner, "hospital"), "title", titleName(owner),
                    "valuedNum", s(c, "valued_num"), "joinStatus", "0".equals(rel) || "3".equals(rel) ? "已加入"
                            : "2".equals(rel) ? "已申请" : "4".equals(rel) ? "接受邀请" : "加入"));
        }
        return ok("成功", obj("totalPage", pages(all.size(), size), "clinicList", out));
    }

    // ---------------------------------------------------------------- mine

    /** req_type 0: patients who follow the doctor, 1: signed with the doctor, 2: with an order the doctor took. */
    private JSONObject patientList(Req r) {
        String me = s(r.me, "doctor_id");
        JSONArray out = new JSONArray();
        for (JSONObject p : rows("patients")) {
            boolean match = false;
            if (r.i("req_type", 0) == 0) {
                match = list(p, "follows").contains(me);
            } else if (r.i("req_type", 0) == 1) {
                match = list(p, "signs").contains(me);
            } else {
                for (JSONObject o : rows("orders")) {
                    match |= me.equals(s(o, "doctor_id")) && s(p, "patient_id").equals(s(o, "patient_id"));
                }
            }
            if (match) {
                out.add(obj("name", s(p, "name"), "age", s(p, "age"), "sex", s(p, "sex"),
                        "face", s(p, "face").isEmpty() ? "" : r.base() + "img/" + s(p, "face")));
            }
        }
        return ok("成功", obj("count", out.size(), "list", out));
    }

    private JSONObject patientCase(Req r) {
        JSONObject p = patient(r.p("id"));
        if (p == null) {
            throw new Refuse(0, "患者不存在");
        }
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject o : rows("orders")) {
            if (s(p, "patient_id").equals(s(o, "patient_id"))) {
                all.add(o);
            }
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(y.getLongValue("create_ms"), x.getLongValue("create_ms"));
            }
        });
        int size = pageSize(r);
        JSONArray out = new JSONArray();
        for (JSONObject o : page(all, r.i("page_index", 1), size)) {
            out.add(obj("inquery_id", s(o, "inquery_id"), "create_time", time(o.getLongValue("create_ms")),
                    "doctor_name", s(doctor(s(o, "doctor_id")), "name"), "guest_department", s(o, "guest_department"),
                    "self_desc", s(o, "self_desc"), "service_type", s(o, "service_type")));
        }
        return ok("成功", obj("total_page", pages(all.size(), size),
                "user", obj("name", s(p, "name"), "sex", s(p, "sex"), "age", s(p, "age")), "list", out));
    }

    private JSONObject userEdit(Req r) {
        String types = normTypes(r.p("service_type"));
        if (types.contains("V") && !s(r.me, "service_type").contains("V")) {
            throw new Refuse(0, "视频问诊需先提交开通申请");
        }
        r.me.put("service_type", types);
        StringBuilder accept = new StringBuilder();
        for (String t : s(r.me, "accept_type").split("\\|")) {
            if (!t.isEmpty() && types.contains(t)) {
                accept.append(accept.length() > 0 ? "|" : "").append(t);
            }
        }
        r.me.put("accept_type", accept.toString());
        if (accept.length() == 0) {
            r.me.put("accept_status", "1");
        }
        return ok("修改成功", null);
    }

    /** Incomes of the caller in a month (yyyyMM), newest first. */
    private List<JSONObject> incomes(JSONObject d, String month) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : rows("incomes")) {
            if (s(d, "doctor_id").equals(s(x, "doctor_id"))
                    && (month == null || month.equals(new SimpleDateFormat("yyyyMM").format(new Date(x.getLongValue("ms")))))) {
                out.add(x);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(y.getLongValue("ms"), x.getLongValue("ms"));
            }
        });
        return out;
    }

    private static String sum(List<JSONObject> incomes, String type) {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject x : incomes) {
            if (type == null || type.equals(s(x, "type"))) {
                total = total.add(new BigDecimal(s(x, "amount").isEmpty() ? "0" : s(x, "amount")));
            }
        }
        return total.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private JSONObject salary(Req r) {
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        List<JSONObject> list = incomes(r.me, month);
        return ok("成功", obj("doctor_id", s(r.me, "doctor_id"), "reviewed", r.me.getIntValue("bank_status"), "month", month,
                "salary", sum(list, null), "inquery_income", sum(list, typeName("P")), "mobile_income", sum(list, typeName("M")),
                "vedio_income", sum(list, typeName("V")), "prescription", sum(list, "处方"),
                "recommend_doctor", sum(list, "推荐医生"), "recommend_user", sum(list, "推荐用户"), "regist", sum(list, "注册奖励"),
                "income_rule_url", r.base() + "h5/serProtocol.html"));
    }

    private JSONObject incomeDetail(Req r) {
        String month = r.p("income_time").matches("\\d{6}") ? r.p("income_time") : new SimpleDateFormat("yyyyMM").format(new Date());
        List<JSONObject> all = incomes(r.me, month);
        int size = pageSize(r);
        JSONArray out = new JSONArray();
        for (JSONObject x : page(all, r.i("page_index", 1), size)) {
            out.add(obj("create_time", time(x.getLongValue("ms")), "income_amt", s(x, "amount"), "income_type", s(x, "type")));
        }
        return ok("成功", obj("total_amt", sum(all, null),
                "page_info", obj("page_count", String.valueOf(pages(all.size(), size)), "page_size", String.valueOf(size)),
                "income_list", out));
    }

    private JSONObject feedback(Req r) {
        String content = r.p("content");
        if (content.isEmpty()) {
            throw new Refuse(0, "请输入反馈内容");
        }
        if (content.length() > 500) {
            throw new Refuse(0, "反馈内容不能超过500字");
        }
        tableArray("feedbacks").add(obj("doctor_id", s(r.me, "doctor_id"), "content", content, "in_type", r.p("in_type"), "ms", now()));
        return ok("提交成功，感谢您的反馈", null);
    }

    // ---------------------------------------------------------------- calls of the H5 pages (h5/api/...)

    private JSONObject saveProfile(Req r) {
        JSONObject d = r.me;
        String dept = r.p("department_id");
        String title = r.p("title_id");
        if (r.p("name").isEmpty() || r.p("hospital").isEmpty()) {
            throw new Refuse(0, "请填写姓名和医院");
        }
        if (row("departments", "id", dept) == null || row("titles", "id", title) == null) {
            throw new Refuse(0, "请选择科室和职称");
        }
        if (r.p("face").isEmpty() && s(d, "face").isEmpty()) {
            throw new Refuse(0, "请上传头像");
        }
        boolean first = !"1".equals(s(d, "is_perfect"));
        for (String k : new String[]{"name", "hospital", "good_at", "description"}) {
            d.put(k, r.p(k));
        }
        d.put("department_id", dept);
        d.put("title_id", title);
        if (!r.p("face").isEmpty()) {
            d.put("face", r.p("face"));
        }
        d.put("is_perfect", "1");
        d.put("check_status", "0");
        d.put("accept_status", "1");
        d.put("accept_type", "");
        return ok("资料提交成功，审核时间为1-3个工作日", obj("first", first ? "1" : "0"));
    }

    private JSONObject realName(Req r) {
        // Real-name checks in this stub go no further than the shape of the id number (17 digits,
        // then a digit or X) and a match with the profile name when one is set. The reply then
        // reports the verification as passed.
        if (!r.p("id_no").matches("\\d{17}[\\dXx]")) {
            throw new Refuse(0, "请输入正确的身份证号");
        }
        if (r.p("real_name").isEmpty() || (!s(r.me, "name").isEmpty() && !s(r.me, "name").equals(r.p("real_name")))) {
            throw new Refuse(0, "姓名与认证资料不一致");
        }
        r.me.put("is_real_name", "Y");
        r.me.put("id_no", r.p("id_no"));
        return ok("实名认证已通过", null);
    }

    private JSONObject videoService(Req r) {
        if (!"2".equals(s(r.me, "check_status"))) {
            throw new Refuse(0, "认证通过后才能开通视频问诊");
        }
        r.me.put("service_type", normTypes(s(r.me, "service_type") + "|V"));
        return ok("视频问诊已开通", null);
    }

    private JSONObject bankAccount(Req r) {
        // The card is checked only for 16 to 19 digits, a non-empty bank and a holder equal to the
        // profile name. No bank is contacted, and bank_status is simply set to 0.
        if (!r.p("card_no").matches("\\d{16,19}") || r.p("bank").isEmpty()) {
            throw new Refuse(0, "请输入正确的银行卡信息");
        }
        if (!r.p("holder").equals(s(r.me, "name"))) {
            throw new Refuse(0, "持卡人须与医生本人一致");
        }
        r.me.put("bank", obj("holder", r.p("holder"), "bank", r.p("bank"), "card_no", r.p("card_no")));
        r.me.put("bank_status", 0);
        return ok("银行账户已绑定", null);
    }

    private JSONObject salaryMonths(Req r) {
        Map<String, List<JSONObject>> months = new LinkedHashMap<>();
        months.put(new SimpleDateFormat("yyyyMM").format(new Date()), new ArrayList<JSONObject>());
        for (JSONObject x : incomes(r.me, null)) {
            String m = new SimpleDateFormat("yyyyMM").format(new Date(x.getLongValue("ms")));
            if (!months.containsKey(m)) {
                months.put(m, new ArrayList<JSONObject>());
            }
            months.get(m).add(x);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> e : months.entrySet()) {
            out.add(obj("month", e.getKey(), "total", sum(e.getValue(), null), "count", e.getValue().size()));
        }
        return ok("成功", obj("months", out, "bank_status", r.me.getIntValue("bank_status")));
    }

    // ---------------------------------------------------------------- files

    private Reply image(String path) throws IOException {
        byte[] b = files.get(path);
        if (b != null) {
            return new Reply(200, fileTypes.get(path), b);
        }
        if (!path.startsWith("seed/") || !path.endsWith(".png")) {
            return notFound();
        }
        // images named by the data file: a plain placeholder, one solid shape coloured by the name
        b = placeholders.get(path);
        if (b == null) {
            BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(0xF5F5F5));
            g.fillRect(0, 0, 160, 160);
            g.setColor(Color.getHSBColor((path.hashCode() & 0xFFFF) / 65536f, 0.45f, 0.8f));
            g.fillOval(20, 20, 120, 120);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
            placeholders.put(path, b);
        }
        return new Reply(200, "image/png", b);
    }

    private Reply apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // The download is a zip holding only update.txt with the update text. It is served as an
        // Android package but has no manifest or code, so Android cannot install it.
        ZipEntry entry = new ZipEntry("update.txt");
        entry.setTime(0L); // the same bytes on every download
        zip.putNextEntry(entry);
        zip.write(s(settings().getJSONObject("update"), "txt").getBytes(UTF8));
        zip.closeEntry();
        zip.close();
        Reply rep = new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
        rep.headers.put("Content-Disposition", "attachment; filename=app.apk");
        return rep;
    }

    // ---------------------------------------------------------------- state helpers

    private void prepare() {
        long now = now();
        for (JSONObject d : rows("doctors")) {
            if (!s(d, "access_token").isEmpty()) {
                tokens.put(s(d, "access_token"), s(d, "doctor_id"));
            }
        }
        for (JSONObject o : rows("orders")) {
            o.put("create_ms", now - o.getLongValue("minutes_ago") * MINUTE);
            if (!s(o, "to_doctor_id").isEmpty()) {
                o.put("dispatch_ms", now);
            }
            if ("P".equals(s(o, "service_type")) && s(o, "room_id").isEmpty()) {
                o.put("room_id", "room_" + s(o, "inquery_id"));
            }
        }
        List<JSONObject> msgs = rows("messages");
        Collections.sort(msgs, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return Long.compare(y.getLongValue("minutes_ago"), x.getLongValue("minutes_ago"));
            }
        });
        long chatId = 0;
        for (JSONObject m : msgs) {
            m.put("chat_id", ++chatId);
            m.put("ms", now - m.getLongValue("minutes_ago") * MINUTE);
        }
        for (JSONObject x : rows("incomes")) {
            x.put("ms", now - x.getLongValue("days_ago") * DAY);
        }
        for (JSONObject x : rows("recipes")) {
            x.put("ms", now - x.getLongValue("minutes_ago") * MINUTE);
        }
    }

    private JSONObject settings() {
        return db.getJSONObject("settings");
    }

    private JSONArray tableArray(String table) {
        JSONArray x = db.getJSONArray(table);
        if (x == null) {
            x = new JSONArray();
            db.put(table, x);
        }
        return x;
    }

    private List<JSONObject> rows(String table) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : tableArray(table)) {
            out.add((JSONObject) o);
        }
        return out;
    }

    private JSONObject row(String table, String key, String id) {
        for (Object o : tableArray(table)) {
            if (id != null && id.equals(s((JSONObject) o, key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject doctor(String id) {
        return row("doctors", "doctor_id", id);
    }

    private JSONObject patient(String id) {
        return row("patients", "patient_id", id);
    }

    private JSONObject order(String id) {
        return row("orders", "inquery_id", id);
    }

    private JSONObject doctorByPhone(String phone) {
        return row("doctors", "phone", phone);
    }

    private String nextId(String table, String key) {
        long max = 0;
        for (JSONObject o : rows(table)) {
            try {
                max = Math.max(max, Long.parseLong(s(o, key)));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers take no part
            }
        }
        return String.valueOf(max + 1);
    }

    /** A string list field of a row, created when missing. */
    @SuppressWarnings("unchecked")
    private static List<Object> list(JSONObject o, String key) {
        JSONArray x = o.getJSONArray(key);
        if (x == null) {
            x = new JSONArray();
            o.put(key, x);
        }
        return x;
    }

    private String deptName(JSONObject d) {
        return s(row("departments", "id", s(d, "department_id")), "name");
    }

    private String titleName(JSONObject d) {
        return s(row("titles", "id", s(d, "title_id")), "name");
    }

    private String label(String table, String code) {
        return s(db.getJSONObject(table), code);
    }

    private static String faceUrl(Req r, JSONObject d) {
        return s(d, "face").isEmpty() ? "" : r.base() + "img/" + s(d, "face");
    }

    private static JSONArray urls(Req r, List<Object> paths) {
        JSONArray out = new JSONArray();
        for (Object x : paths) {
            out.add(r.base() + "img/" + x);
        }
        return out;
    }

    private static JSONObject patientBrief(JSONObject p) {
        return obj("name", s(p, "name"), "sex", s(p, "sex"), "age", s(p, "age"), "age_type", s(p, "age_type"));
    }

    private int pageSize(Req r) {
        int size = r.i("page_size", 0);
        return size > 0 ? size : settings().getIntValue("page_size");
    }

    private static <T> List<T> page(List<T> all, int index, int size) {
        int from = (Math.max(1, index) - 1) * size;
        return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static int pages(int count, int size) {
        return (count + size - 1) / size;
    }

    static String s(JSONObject o, String k) {
        Object v = o == null ? null : o.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject out = obj("ret", 1, "msg", msg);
        out.put("data", data == null ? new JSONObject() : data);
        return out;
    }

    /** Wall-clock time; read through Date so that a test sandbox that fakes System.currentTimeMillis does not skew it. */
    private static long now() {
        return new Date().getTime();
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // used by Pages
    synchronized JSONObject rowOf(String table, String key, String id) {
        return row(table, key, id);
    }

    synchronized String nameOf(String table, String id) {
        return s(row(table, "id", id), "name");
    }
}
