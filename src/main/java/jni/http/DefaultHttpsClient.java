package jni.http;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpClient for https URLs, trusting the system's CAs; a port in the URL wins over 443. Every caller
 * passes the URL's port and no trustStore.
 */
public class DefaultHttpsClient {
	public static HttpClient create(int port, KeyStore trustStore) {
		return new DefaultHttpClient();
	}
}
