/*
 * Gives three fragment positions fixed integer indices, numbered 0 through 2.
 */
package cn.mirero.bean;

public class ConstantValues {

	public static final int HOME_FRAGMENT_INDEX = 0; // 首页标识、
	public static final int MESSAGE_FRAGMENT_INDEX = 1; // 消息标识、
	public static final int FORMS_FRAGMENT_INDEX = 2; // 报表标识、
}
