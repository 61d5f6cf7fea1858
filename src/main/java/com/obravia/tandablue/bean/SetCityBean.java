/*
 * Holds one city's id, hot flag, initial, province number, city number and name. The setters and
 * getters only assign and return values.
 */
package com.obravia.tandablue.bean;

public class SetCityBean {
    private int id;
    private int isHot;
    /**
     * A String, so it can hold more than one character; nothing here checks its length.
     */
    private String inital;
    /**
     * provinceNo and cityNo are independent ints. This class does not check that the city belongs
     * to the province.
     */
    private int provinceNo;
    private int cityNo;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public void setInital(String inital) {
        this.inital = inital;
    }

    public void setProvinceNo(int provinceNo) {
        this.provinceNo = provinceNo;
    }

    public void setCityNo(int cityNo) {
        this.cityNo = cityNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getIsHot() {
        return isHot;
    }

    public String getInital() {
        return inital;
    }

    public int getProvinceNo() {
        return provinceNo;
    }

    public int getCityNo() {
        return cityNo;
    }

    public String getName() {
        return name;
    }
}
