/*
 * String-only holder for one maintenance request: submitter, maintenance contact, project details,
 * order title and content, extra information and a timestamp. The getters and setters only read
 * and assign, with no validation.
 */
package com.obravia.tandablue.bean;

/**
 * @description 维保请求json实体
 */
public class MaintainBean {
	/**
	 * Most fields start with a capital letter while their accessors use normal camel case. Code
	 * that maps fields directly sees capitalised names, and code that maps through accessors sees
	 * lowercase ones.
	 */
	private String SubmitStaffPhone;
	private String MaintenancePhone;
	private String ProjectName;
	private String ProjectPhone;
	private String OrderTitle;
	private String ProjectAddr;
	private String SubmitStaffName;
	private String MaintenanceName;
	/**
	 * The only lowercase field, and held as a String rather than a number.
	 */
	private String timestamp;
	private String OrderContent;
	private String AdditionInfo;
	private String MaintenanceAddr;

	public String getSubmitStaffPhone() {
		return SubmitStaffPhone;
	}

	public void setSubmitStaffPhone(String submitStaffPhone) {
		// The parameter starts with a lowercase letter, so it does not shadow the capitalised
		// field and no this. is needed.
		SubmitStaffPhone = submitStaffPhone;
	}

	public String getMaintenancePhone() {
		return MaintenancePhone;
	}

	public void setMaintenancePhone(String maintenancePhone) {
		MaintenancePhone = maintenancePhone;
	}

	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

	public String getProjectPhone() {
		return ProjectPhone;
	}

	public void setProjectPhone(String projectPhone) {
		ProjectPhone = projectPhone;
	}

	public String getOrderTitle() {
		return OrderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		OrderTitle = orderTitle;
	}

	public String getProjectAddr() {
		return ProjectAddr;
	}

	public void setProjectAddr(String projectAddr) {
		ProjectAddr = projectAddr;
	}

	public String getSubmitStaffName() {
		return SubmitStaffName;
	}

	public void setSubmitStaffName(String submitStaffName) {
		SubmitStaffName = submitStaffName;
	}

	public String getMaintenanceName() {
		return MaintenanceName;
	}

	public void setMaintenanceName(String maintenanceName) {
		MaintenanceName = maintenanceName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		// Here the parameter has the same name as the field, so this. is required to assign the
		// field.
		this.timestamp = timestamp;
	}

	public String getOrderContent() {
		return OrderContent;
	}

	public void setOrderContent(String orderContent) {
		OrderContent = orderContent;
	}

	public String getAdditionInfo() {
		return AdditionInfo;
	}

	public void setAdditionInfo(String additionInfo) {
		AdditionInfo = additionInfo;
	}

	public String getMaintenanceAddr() {
		return MaintenanceAddr;
	}

	public void setMaintenanceAddr(String maintenanceAddr) {
		MaintenanceAddr = maintenanceAddr;
	}

}
