package com.dh.platform.entities;

/**
 * One purchase, as BelveNorHelper.pay builds it.
 */
public class DHPlatformPayInfo {
	public String uid;
	public String roleId;
	public String uname;
	public String proId;
	public String proName;
	public String proNum;
	public String price;
	public String areaId;
	public String memo;
}
