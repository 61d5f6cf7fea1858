/*
 * Holds one attendance record: its id, start and end punch times, and a timestamp.
 */
package com.obravia.tandablue.bean;

public class CheckRecordBean {

	// 上班打卡时间
	private Long goWorkTime;
	// 记录ID
	private Integer recordID;
	// 下班打卡时间
	private Long offWorkTime;
	/**
	 * Stored as given; this class does not relate it to the two punch times.
	 */
	private Long timestamp;

	public Long getGoWorkTime() {
		return goWorkTime;
	}

	public void setGoWorkTime(Long goWorkTime) {
		this.goWorkTime = goWorkTime;
	}

	public Integer getRecordID() {
		return recordID;
	}

	public void setRecordID(Integer recordID) {
		this.recordID = recordID;
	}

	public Long getOffWorkTime() {
		return offWorkTime;
	}

	public void setOffWorkTime(Long offWorkTime) {
		this.offWorkTime = offWorkTime;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

}
