package jni.sip;

/**
 * Holds the handle of a native object; JniLib.s_InvalidID means none.
 */
public class JniObj {
	protected int mObjID = JniLib.s_InvalidID;

	/**
	 * False after detach(), since detach leaves the handle at s_InvalidID.
	 */
	public boolean isValid() {
		return mObjID != JniLib.s_InvalidID;
	}

	public int getObjID() {
		return mObjID;
	}

	/**
	 * Gives up the handle: returns it and leaves this object invalid.
	 */
	public int detach() {
		int id = mObjID;
		mObjID = JniLib.s_InvalidID;
		return id;
	}
}
