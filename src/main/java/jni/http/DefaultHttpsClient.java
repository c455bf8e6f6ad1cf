package jni.http;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * HttpClient for https URLs on the given port (-1: 443), trusting the system's CAs or, if given,
 * the certificates in trustStore.
 */
public class DefaultHttpsClient {
	public static HttpClient create(int port, KeyStore trustStore) {
		try {
			SSLSocketFactory ssl = trustStore == null ? SSLSocketFactory.getSocketFactory() : new SSLSocketFactory(trustStore);
			SchemeRegistry schemes = new SchemeRegistry();
			schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemes.register(new Scheme("https", ssl, port < 0 ? 443 : port));
			HttpParams params = new BasicHttpParams();
			return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
