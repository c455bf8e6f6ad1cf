/*
 * Holds the logged-in user's name, department, province and type; BeeFrameworkApp keeps the
 * current instance.
 */
package cn.mirero.bean;

/**
 * 登录用户
 */
public class User {

	private String username;
	private String deptname;
	private String deptid;
	private String province;
	/**
	 * Role text: MainActivity treats "安装师傅" as the installer role and any other value as staff.
	 */
	private String type;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
