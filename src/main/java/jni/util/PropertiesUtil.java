/*
 * Reads key/value settings from a properties resource on the classpath, through one lazily created
 * shared instance.
 */
package jni.util;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	private static final String LOGTAG = "PropertiesUtil";
	private static PropertiesUtil instance = null;

	public static PropertiesUtil getInstance() {
		if (instance == null) {
			instance = new PropertiesUtil();
		}
		return instance;
	}

	public  Properties getProperties(String file_name) {
		Properties properties = new Properties();
		try {
			// A relative name resolves against this class's package. A missing resource gives
			// null, which leaves the returned Properties empty instead of failing.
			InputStream inputStream =  getClass().getResourceAsStream(file_name);
			if (inputStream != null) properties.load(inputStream);
		} catch (FileNotFoundException e) {
			Log.e(LOGTAG, "getProperties 文件未找到:"+e.getMessage());
		} catch (IOException e) {
			Log.e(LOGTAG, "getProperties IOException:"+e.getMessage());
		}
		return properties;
	}

	/*
	 * 获取配置参数
	 * */
	public  String getValue(String key,String defaultvalue) {
		// The result stays empty only when loading or lookup throws; a missing key yields
		// defaultvalue.
		String text = "";
		try {
			Properties props = getProperties("client.properties");
			text = props.getProperty(key,defaultvalue);
			Log.e(LOGTAG, "key:["+key+"]getValue:"+text);
		} catch (Exception e) {
			Log.e(LOGTAG, "getValue Exception:"+e.getMessage());
		}
		return text;
	}
}
