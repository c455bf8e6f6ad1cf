package jni.http;

/**
 * Outcome of a REST request. The status starts as ERROR_OTHER, so a path that never sets it does
 * not read as success (0).
 */
public class HttpResult {
	private int status = HttpManager.ERROR_OTHER;
	private String errorMsg = "";
	private Object object;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * Returns the object it stores, so a caller can set and use the value in one expression.
	 */
	public Object setObject(Object object) {
		this.object = object;
		return object;
	}
}
