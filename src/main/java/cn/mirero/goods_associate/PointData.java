package cn.mirero.goods_associate;

/**
 * 网点：one entry of the point dialog's list, parsed from "Deptid"/"DeptName".
 */
public class PointData {
	/**
	 * Stored from "Deptid"; only the name is read back for display.
	 */
	private String deptid;
	private String deptName;

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
}
