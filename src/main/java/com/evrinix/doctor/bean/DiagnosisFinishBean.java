/*
 * Holds the outcome of a finished diagnosis as a flat record: a numeric ret, a msg string and one
 * nested Data object carrying prescription, patient, doctor, pharmacist, payment and address
 * values. Every member is a plain setter or getter over a private field, with no validation,
 * conversion or cross-field checks, so each getter returns exactly what its setter last stored.
 * Fields that are never set keep Java defaults: 0 for numbers and null for strings and for data,
 * so callers reading getData() or any string getter must handle null.
 */
package com.evrinix.doctor.bean;

public class DiagnosisFinishBean {

    /**
     * ret is stored as given and defaults to 0; nothing here ties it to msg or data, so a record
     * may carry any ret with or without a populated data.
     */
    private int ret;
    private String msg;
    /**
     * Stays null until setData is called, since no Data is created when this object is
     * constructed.
     */
    private Data data;

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * Static nested, so a Data holds no link to any DiagnosisFinishBean and can be built and
     * filled on its own before being handed to setData.
     */
    public static class Data {

        /**
         * freight, originalAmount and actualAmount are ints, so only whole numbers are held;
         * nothing here relates actualAmount to originalAmount or freight, and any total must be
         * worked out by the caller.
         */
        private int freight;
        private int period;
        private int originalAmount;
        private int payType;
        /**
         * Pharmacist values come in id and name pairs (confirmPharmacistId with confirmPharmacist,
         * dosagePharmacistId with dosagePharmacist) whose setters are independent, so changing one
         * never updates the other.
         */
        private int confirmPharmacistId;
        private String archiveCode;
        private String addrRegion;
        private String dosagePharmacist;
        /**
         * The patinet prefix is spelled the same in field, setter and getter names, so a rename
         * must change all three to keep each accessor pair matching.
         */
        private String patinetName;
        private String remark;
        private String drugOrderId;
        /**
         * periodTime, recipeTime, dosageTime and birthday are longs while period is an int; no
         * conversion happens here, so each number is passed through in whatever unit it was set.
         */
        private long periodTime;
        private int patinetAge;
        private String confirmPharmacist;
        private String patinetSex;
        private String sealsImage;
        private long recipeTime;
        private String addrDetail;
        private String doctorName;
        private String doctorDesc;
        private String ywYaoshi;
        /**
         * patinetAgeType is kept apart from patinetAge and nothing here combines them, so code
         * that needs both must read both.
         */
        private int patinetAgeType;
        private int netHospitalId;
        private String patinetTel;
        private int actualAmount;
        private int dosagePharmacistId;
        /**
         * id, doctorId, netHospitalId and inqueryId are ints while archiveId and uid are longs; a
         * value above 2147483647 fits only the long fields.
         */
        private int id;
        private String department;
        private String recipeCode;
        private int doctorId;
        /**
         * recipePdf and sealsImage are plain strings whose contents are never checked or parsed in
         * this class.
         */
        private String recipePdf;
        private long dosageTime;
        private long archiveId;
        /**
         * status accepts any int, negatives included; no constants or allowed values are defined
         * here.
         */
        private int status;
        private int inqueryId;
        /**
         * addrCity, addrProvince, addrRegion and addrDetail are separate fields; no combined
         * address is assembled here.
         */
        private String addrCity;
        private String addrProvince;
        private String netHospital;
        private String content;
        private long birthday;
        private long uid;

        /**
         * Each setter assigns its argument directly with no null or range checks, so a null string
         * replaces any earlier value.
         */
        public void setFreight(int freight) {
            this.freight = freight;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public void setOriginalAmount(int originalAmount) {
            this.originalAmount = originalAmount;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        public void setConfirmPharmacistId(int confirmPharmacistId) {
            this.confirmPharmacistId = confirmPharmacistId;
        }

        public void setArchiveCode(String archiveCode) {
            this.archiveCode = archiveCode;
        }

        public void setAddrRegion(String addrRegion) {
            this.addrRegion = addrRegion;
        }

        public void setDosagePharmacist(String dosagePharmacist) {
            this.dosagePharmacist = dosagePharmacist;
        }

        public void setPatinetName(String patinetName) {
            this.patinetName = patinetName;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setDrugOrderId(String drugOrderId) {
            this.drugOrderId = drugOrderId;
        }

        public void setPeriodTime(long periodTime) {
            this.periodTime = periodTime;
        }

        public void setPatinetAge(int patinetAge) {
            this.patinetAge = patinetAge;
        }

        public void setConfirmPharmacist(String confirmPharmacist) {
            this.confirmPharmacist = confirmPharmacist;
        }

        public void setPatinetSex(String patinetSex) {
            this.patinetSex = patinetSex;
        }

        public void setSealsImage(String sealsImage) {
            this.sealsImage = sealsImage;
        }

        public void setRecipeTime(long recipeTime) {
            this.recipeTime = recipeTime;
        }

        public void setAddrDetail(String addrDetail) {
            this.addrDetail = addrDetail;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public void setDoctorDesc(String doctorDesc) {
            this.doctorDesc = doctorDesc;
        }

        public void setYwYaoshi(String ywYaoshi) {
            this.ywYaoshi = ywYaoshi;
        }

        public void setPatinetAgeType(int patinetAgeType) {
            this.patinetAgeType = patinetAgeType;
        }

        public void setNetHospitalId(int netHospitalId) {
            this.netHospitalId = netHospitalId;
        }

        public void setPatinetTel(String patinetTel) {
            this.patinetTel = patinetTel;
        }

        public void setActualAmount(int actualAmount) {
            this.actualAmount = actualAmount;
        }

        public void setDosagePharmacistId(int dosagePharmacistId) {
            this.dosagePharmacistId = dosagePharmacistId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setDepartment(String department) {
            this.department = department;
        }

        public void setRecipeCode(String recipeCode) {
            this.recipeCode = recipeCode;
        }

        public void setDoctorId(int doctorId) {
            this.doctorId = doctorId;
        }

        public void setRecipePdf(String recipePdf) {
            this.recipePdf = recipePdf;
        }

        public void setDosageTime(long dosageTime) {
            this.dosageTime = dosageTime;
        }

        public void setArchiveId(long archiveId) {
            this.archiveId = archiveId;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setInqueryId(int inqueryId) {
            this.inqueryId = inqueryId;
        }

        public void setAddrCity(String addrCity) {
            this.addrCity = addrCity;
        }

        public void setAddrProvince(String addrProvince) {
            this.addrProvince = addrProvince;
        }

        public void setNetHospital(String netHospital) {
            this.netHospital = netHospital;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setBirthday(long birthday) {
            this.birthday = birthday;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        /**
         * Each getter returns the field as stored; a string getter yields null when its setter was
         * never called or was passed null.
         */
        public int getFreight() {
            return freight;
        }

        public int getPeriod() {
            return period;
        }

        public int getOriginalAmount() {
            return originalAmount;
        }

        public int getPayType() {
            return payType;
        }

        public int getConfirmPharmacistId() {
            return confirmPharmacistId;
        }

        public String getArchiveCode() {
            return archiveCode;
        }

        public String getAddrRegion() {
            return addrRegion;
        }

        public String getDosagePharmacist() {
            return dosagePharmacist;
        }

        public String getPatinetName() {
            return patinetName;
        }

        public String getRemark() {
            return remark;
        }

        public String getDrugOrderId() {
            return drugOrderId;
        }

        public long getPeriodTime() {
            return periodTime;
        }

        public int getPatinetAge() {
            return patinetAge;
        }

        public String getConfirmPharmacist() {
            return confirmPharmacist;
        }

        public String getPatinetSex() {
            return patinetSex;
        }

        public String getSealsImage() {
            return sealsImage;
        }

        public long getRecipeTime() {
            return recipeTime;
        }

        public String getAddrDetail() {
            return addrDetail;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public String getDoctorDesc() {
            return doctorDesc;
        }

        public String getYwYaoshi() {
            return ywYaoshi;
        }

        public int getPatinetAgeType() {
            return patinetAgeType;
        }

        public int getNetHospitalId() {
            return netHospitalId;
        }

        public String getPatinetTel() {
            return patinetTel;
        }

        /**
         * Read independently of getOriginalAmount and getFreight; no difference or sum is computed
         * on access.
         */
        public int getActualAmount() {
            return actualAmount;
        }

        public int getDosagePharmacistId() {
            return dosagePharmacistId;
        }

        public int getId() {
            return id;
        }

        public String getDepartment() {
            return department;
        }

        public String getRecipeCode() {
            return recipeCode;
        }

        public int getDoctorId() {
            return doctorId;
        }

        public String getRecipePdf() {
            return recipePdf;
        }

        public long getDosageTime() {
            return dosageTime;
        }

        public long getArchiveId() {
            return archiveId;
        }

        public int getStatus() {
            return status;
        }

        public int getInqueryId() {
            return inqueryId;
        }

        public String getAddrCity() {
            return addrCity;
        }

        public String getAddrProvince() {
            return addrProvince;
        }

        public String getNetHospital() {
            return netHospital;
        }

        public String getContent() {
            return content;
        }

        /**
         * Returns the raw stored long; no age is derived from it, so it can disagree with
         * getPatinetAge, which returns its own separately set value.
         */
        public long getBirthday() {
            return birthday;
        }

        public long getUid() {
            return uid;
        }
    }
}
