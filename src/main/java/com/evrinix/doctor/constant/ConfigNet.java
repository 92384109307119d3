package com.evrinix.doctor.constant;

import com.evrinix.doctor.DoctorApplication;
import com.evrinix.doctor.R;

/**
 * Server addresses of the doctor app.
 *
 * The base URL of each environment is the string resource server_url_dev / server_url_sit /
 * server_url_prd (res/values/config.xml) and ends with "/". setUrl reads it through the
 * application context and rewrites domainUrl, imgHostUrl and domainLogUrl:
 * - domainUrl = base. Requests go to domainUrl + path field (POST, form body); H5 pages are
 *   loaded in a WebView as domainUrl + H5 field.
 * - API path fields are "doctor/v1/" + the field name, e.g. loginUrl = "doctor/v1/loginUrl".
 * - H5 page fields (modifyInfoUrl, nameInfoUrl, videoInfoUrl, serProtocol, mySalary,
 *   salaryAccount) are "h5/" + the field name + ".html", e.g. "h5/serProtocol.html".
 * - imgHostUrl = base + "img/". Image fields that callers prefix with imgHostUrl (doctor face,
 *   operate-activity icon_url, ...) are sent by the server as paths relative to it, with no
 *   leading "/" (e.g. "upload/x.png" -> base + "img/upload/x.png"); the server serves them there.
 * - domainLogUrl = base; the log upload goes to domainLogUrl + "log/uploadLog".
 */
public class ConfigNet {

	public enum NetType {
		DEV, SIT, PRD
	}

	private static final String API = "doctor/v1/";

	private static final String H5 = "h5/";

	private static ConfigNet instance;

	private boolean debug = false;

	public String domainUrl;

	public String imgHostUrl;

	public String domainLogUrl;

	/** IM conversation ids of the clinic and system notices */
	public String leancloudClinicCid = "clinic_notice";

	public String leancloudSystemCid = "system_notice";

	public String addClicMemberUrl = API + "addClicMemberUrl";
	public String addClinicMemCheck = API + "addClinicMemCheck";
	public String applyClinic = API + "applyClinic";
	public String cancelDiagnosisUrl = API + "cancelDiagnosisUrl";
	public String clinicDetailUrl = API + "clinicDetailUrl";
	public String clinicMemberTransferUrl = API + "clinicMemberTransferUrl";
	public String clinicMemberUrl = API + "clinicMemberUrl";
	public String clinicPatientListUrl = API + "clinicPatientListUrl";
	public String clinicQRUrl = API + "clinicQRUrl";
	public String confirmJoinClinUrl = API + "confirmJoinClinUrl";
	public String delClinicMember = API + "delClinicMember";
	public String departmentListUrl = API + "departmentListUrl";
	public String departmentOnlineUrl = API + "departmentOnlineUrl";
	public String diagnosisAcceptUrl = API + "diagnosisAcceptUrl";
	public String diagnosisDetailsUrl = API + "diagnosisDetailsUrl";
	public String diagnosisFinishUrl = API + "diagnosisFinishUrl";
	public String diagnosisTransferUrl = API + "diagnosisTransferUrl";
	public String doctorDetailUrl = API + "doctorDetailUrl";
	public String drugSearchUrl = API + "drugSearchUrl";
	public String drugSpecUrl = API + "drugSpecUrl";
	public String exitChat = API + "exitChat";
	public String fillDoctorAdviceUrl = API + "fillDoctorAdviceUrl";
	public String getHistoryMsg = API + "getHistoryMsg";
	public String logOffUrl = API + "logOffUrl";
	public String loginUrl = API + "loginUrl";
	public String mainUrl = API + "mainUrl";
	public String mobileCallupUrl = API + "mobileCallupUrl";
	public String myClinic = API + "myClinic";
	public String myDiagnosilListUrl = API + "myDiagnosilListUrl";
	public String myIncomeDetail = API + "myIncomeDetail";
	public String notifyOnOffUrl = API + "notifyOnOffUrl";
	public String operateActivityUrl = API + "operateActivityUrl";
	public String patientCaseUrl = API + "patientCaseUrl";
	public String patientListUrl = API + "patientListUrl";
	public String personalFeedback = API + "personalFeedback";
	public String personalInfo = API + "personalInfo";
	public String picCoideUrl = API + "picCoideUrl";
	public String recipeInfoUrl = API + "recipeInfoUrl";
	public String refuseInqueryUrl = API + "refuseInqueryUrl";
	public String registerUrl = API + "registerUrl";
	public String salaryUrl = API + "salaryUrl";
	public String searchClinicList = API + "searchClinicList";
	public String searchDoctorUrl = API + "searchDoctorUrl";
	public String sendMsg = API + "sendMsg";
	public String sendSmsUrl = API + "sendSmsUrl";
	public String setPushTokenUrl = API + "setPushTokenUrl";
	public String titleList = API + "titleList";
	public String uploadImg = API + "uploadImg";
	public String userEdit = API + "userEdit";
	public String vedioCallupUrl = API + "vedioCallupUrl";
	public String videoRegister = API + "videoRegister";

	public String modifyInfoUrl = H5 + "modifyInfoUrl.html";
	public String nameInfoUrl = H5 + "nameInfoUrl.html";
	public String videoInfoUrl = H5 + "videoInfoUrl.html";
	public String serProtocol = H5 + "serProtocol.html";
	public String mySalary = H5 + "mySalary.html";
	public String salaryAccount = H5 + "salaryAccount.html";

	private ConfigNet() {
	}

	public static synchronized ConfigNet getInstance() {
		if (instance == null) {
			instance = new ConfigNet();
		}
		return instance;
	}

	public void setUrl(NetType type) {
		int res;
		switch (type) {
			case DEV:
				res = R.string.server_url_dev;
				break;
			case SIT:
				res = R.string.server_url_sit;
				break;
			default:
				res = R.string.server_url_prd;
				break;
		}
		String base = DoctorApplication.getApp().getString(res);
		domainUrl = base;
		imgHostUrl = base + "img/";
		domainLogUrl = base;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
