/*
 * Flat data holder of counts, ids, dates and text for one record. The accessors only read and
 * assign values, so nothing checks that the counts are consistent or that the date strings are
 * well formed. Unset int fields read as 0 and unset strings as null, so a missing value cannot be
 * told apart from a real 0.
 */
package com.obravia.tandablue.bean;

public class MemberStatBean {


    /**
     * Stored as given. Nothing here checks that it equals the sum of the per-group counts below.
     */
    private int totalMemberNum;

    private int otherMemberNum;

    private int baojieMangerNum;

    private int baoanManagerNum;

    /**
     * Kept as a String, unlike the numeric ids in this class, so leading zeros or non-digits are
     * kept as they are.
     */
    private String no;

    private int wuganNum;

    private int baoanNum;

    private int baojieNum;

    private int managerNum;

    /**
     * A primitive int, so a value that was never set reads as 0.
     */
    private int stuat;

    private int porid;

    /**
     * Any int is accepted; this class does not reject negative values.
     */
    private int hadManageYear;

    private int companyId;

    /**
     * create_time, beginDate and endDate are plain strings. No date parsing or ordering check is
     * done here.
     */
    private String create_time;

    private String beginDate;

    /**
     * Nothing here requires it to come after beginDate.
     */
    private String endDate;

    private int typeid;

    private int o2id;

    /**
     * id, o2id, typeid and companyId are separate ints, and this class links none of them to
     * another.
     */
    private int id;

    private String name;

    /**
     * Free text, stored as given and possibly null.
     */
    private String context;

    private String address;

    private String title;

    public void setTotalMemberNum(int totalMemberNum) {
        this.totalMemberNum = totalMemberNum;
    }

    public int getTotalMemberNum() {
        return totalMemberNum;
    }

    public void setOtherMemberNum(int otherMemberNum) {
        this.otherMemberNum = otherMemberNum;
    }

    public int getOtherMemberNum() {
        return otherMemberNum;
    }

    public void setBaojieMangerNum(int baojieMangerNum) {
        this.baojieMangerNum = baojieMangerNum;
    }

    public int getBaojieMangerNum() {
        return baojieMangerNum;
    }

    public void setBaoanManagerNum(int baoanManagerNum) {
        this.baoanManagerNum = baoanManagerNum;
    }

    public int getBaoanManagerNum() {
        return baoanManagerNum;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getNo() {
        return no;
    }

    public void setWuganNum(int wuganNum) {
        this.wuganNum = wuganNum;
    }

    public int getWuganNum() {
        return wuganNum;
    }

    public void setBaoanNum(int baoanNum) {
        this.baoanNum = baoanNum;
    }

    public int getBaoanNum() {
        return baoanNum;
    }

    public void setBaojieNum(int baojieNum) {
        this.baojieNum = baojieNum;
    }

    public int getBaojieNum() {
        return baojieNum;
    }

    public void setManagerNum(int managerNum) {
        this.managerNum = managerNum;
    }

    public int getManagerNum() {
        return managerNum;
    }

    public void setStuat(int stuat) {
        this.stuat = stuat;
    }

    public int getStuat() {
        return stuat;
    }

    public void setPorid(int porid) {
        this.porid = porid;
    }

    public int getPorid() {
        return porid;
    }

    public void setHadManageYear(int hadManageYear) {
        this.hadManageYear = hadManageYear;
    }

    public int getHadManageYear() {
        return hadManageYear;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getCompanyId() {
        return companyId;
    }

    /**
     * The accessor names keep the underscore, so the property exposed through them is create_time.
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setO2id(int o2id) {
        this.o2id = o2id;
    }

    public int getO2id() {
        return o2id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
