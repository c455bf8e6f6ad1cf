/*
 * An exception that carries an integer code alongside its message.
 */
package jni.http;

public class RTCException extends Exception {
	private final int code;

	public RTCException(String msg, int code) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
