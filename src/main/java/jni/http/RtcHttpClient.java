/*
 * Sends REST requests (POST, GET and DELETE) to a configured server through Apache HttpClient and
 * returns the response body as a string. Each URL is a host, the RestapiVersion path, a literal
 * "ApplicationID" segment and the caller's path. An authorization header is built from the static
 * application id and key, which are read from PropertiesUtil when the class loads and are
 * overwritten by the four-argument RestHttpPost. Every call builds its own client: an HTTPS one
 * from DefaultHttpsClient.create, or a plain one with 10-second timeouts. It reads the body only
 * on status 200, shuts the client down in finally, and wraps failures in RTCException with
 * HttpManager.ERROR_HTTP_EXCEPTION.
 */
package jni.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import jni.util.PropertiesUtil;
import jni.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

import rtc.sdk.common.RtcConst;

public class RtcHttpClient {
	/**
	 * These credentials are static and public, so they are shared by every instance. Each is read
	 * once at class initialisation with the given default. The four-argument RestHttpPost later
	 * replaces InApplicationID, APPLICATIONID and APP_Key for all later calls.
	 */
	public static String InApplicationID = PropertiesUtil.getInstance().getValue("InApplicationID","123");
	public static String APPLICATIONID = PropertiesUtil.getInstance().getValue("APPLICATIONID","123");
	public static String APP_Key =PropertiesUtil.getInstance().getValue("APP_Key","123456");
	public static String grantedCapabiltyID = PropertiesUtil.getInstance().getValue("grantedCapabiltyID","100<200<300<301<302<303<400");
	private String LOGTAG="RtcHttpClient";
	/**
	 * Inserted between the host and the application segment in both URL builders, so with the
	 * default it gives host + "/RTC/ws/1.0/ApplicationID/".
	 */
	private String RestapiVersion = PropertiesUtil.getInstance().getValue("RestapiVersion","RTC/ws/1.0");
    /**
     * A literal path segment, not the configured APPLICATIONID value.
     */
    private String applicationid = "ApplicationID";
    /**
     * In seconds, multiplied by 1000 to get the millisecond values HttpClient expects. It is
     * applied only to plain-HTTP clients.
     */
    private int timeout = 10;
    private String getRootURL()
    {     
    	String Resthostname;
    	if(RtcConst.bNewVersion&&RtcConst.SvrAddr_REST!=null){
    		Resthostname = RtcConst.SvrAddr_REST[0];
    	}else{
    		
    		Resthostname = RtcConst.SvrAddr_rest;
    	}
    	String url = new StringBuilder(Resthostname).append("/").append(RestapiVersion).append("/").append(applicationid).append("/").toString();

        return url;
    }
    
    /**
     * Used only by RestHttpGet when its flag is true. When both bAddressCfg and bNewVersion are
     * set, it prefers RtcConst.getServerDomain and falls back to the "Resthostname" property
     * (default port 442) if that is null or empty. In any other case it uses the property with the
     * port-443 default. The result has the same suffix as getRootURL.
     */
    private String getServerAddr(){
    	String addr = "";
    	if(RtcConst.bAddressCfg&&RtcConst.bNewVersion){
    		addr = RtcConst.getServerDomain;
    		if(addr == null||addr.isEmpty()){
    			addr = PropertiesUtil.getInstance().getValue("Resthostname","https://api.example:442");
    		}
    	}else{
    		addr = PropertiesUtil.getInstance().getValue("Resthostname","https://api.example:443");
    	}
    	Utils.PrintLog(5,LOGTAG,"getServerAddr: addr:"+addr);
    	String url = new StringBuilder(addr).append("/").append(RestapiVersion).append("/").append(applicationid).append("/").toString();
    	return url;
    }
    /**
     * Posts params as a UTF-8 JSON body using the static credentials. On status 200 it returns the
     * body, or "" if the response has no entity. Any other status returns null. Encoding, URL,
     * protocol and I/O failures become RTCException.
     */
    public String RestHttpPost(String posturl, String params) throws RTCException
    {
    	Utils.PrintLog(1,LOGTAG, "接口上行参数："+params);
        String url = new StringBuilder(getRootURL()).append(posturl).toString();
        Utils.PrintLog(5,LOGTAG, "RestHttpPost URL:"+url);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/json");
        // The header carries the current static APPLICATIONID and APP_Key, so it reflects any
        // earlier call to the four-argument overload.
        String header = "RTCAUTH,realm=AppServer,ApplicationId=" + APPLICATIONID + ",APP_Key="+ APP_Key;
        httpPost.setHeader("authorization", header);
        Utils.PrintLog(5,LOGTAG, "RestHttpPost: header ApplicationId:"+APPLICATIONID);
        String responseStr = "";
        String resultString = null;
        try {
        	Utils.PrintLog(5,LOGTAG, "RestHttpPost  setEntity--0");
            // Passing the charset name explicitly makes the body bytes UTF-8 whatever the platform
            // default is. That is why UnsupportedEncodingException has to be caught.
            httpPost.setEntity(new StringEntity(params,"UTF-8")); 
            Utils.PrintLog(5,LOGTAG, "RestHttpPost  setEntity--1");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            throw new RTCException("httppost error", HttpManager.ERROR_HTTP_EXCEPTION);
        }
        HttpClient httpClient;
        try {
            // The URL is parsed only to pick the client type. getPort returns -1 when the URL has
            // no explicit port, and that value goes to DefaultHttpsClient.create unchanged.
            URL tempurl = new URL(url);
            if (tempurl.getProtocol().equals("https")) {
                httpClient = DefaultHttpsClient.create(tempurl.getPort(), null);
                // With bWapNetSupport set, the default-proxy parameter is replaced by
                // ConnRouteParams.NO_HOST, which HttpClient takes as "use no proxy".
                if(RtcConst.bWapNetSupport){
                    if(httpClient.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY) != null){
                    	httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                    }
                	httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
                }
            } else {
                // Only this plain-HTTP branch sets socket and connect timeouts (10 * 1000 = 10000
                // ms). The HTTPS client keeps whatever create configured.
                httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout*1000);
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout*1000);
            }
         } catch (MalformedURLException e2) {
             throw new RTCException("httppost error", HttpManager.ERROR_HTTP_EXCEPTION);
         }
        try {
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            Utils.PrintLog(1,LOGTAG, "ResponseCode:"+responseCode);
            // Only exactly 200 counts as success, so 201 or 204 leave resultString null.
            if (responseCode == 200) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    responseStr = EntityUtils.toString(entity, "utf-8");
                }
                Utils.PrintLog(1,LOGTAG, "下行大小："+responseStr.length());
                resultString = responseStr;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new RTCException("ClientProtocolException error", HttpManager.ERROR_HTTP_EXCEPTION);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RTCException("IOException error", HttpManager.ERROR_HTTP_EXCEPTION);
        } 
        finally
        {
        	// Runs after the body has already been read into a string, so aborting the request and
        	// shutting down this per-call client's connection manager releases the connection on
        	// success and on exceptions alike.
        	httpPost.abort();
            httpClient.getConnectionManager().shutdown();
        }
        Utils.PrintLog(1,LOGTAG, "["+posturl + "]接口返回的初始值：");
        Utils.PrintLog(1,LOGTAG, "->" + resultString);
        return resultString;
    }
    /**
     * Assigns appid to both APPLICATIONID and InApplicationID and appkey to APP_Key before
     * sending. Because these fields are static, every later POST, GET or DELETE from any instance
     * uses these values. The header itself is built from the parameters.
     */
    public String RestHttpPost(String posturl, String params,String appid,String appkey) throws RTCException
    {
    	APPLICATIONID=appid;
    	InApplicationID = appid;
        APP_Key=appkey;
        Utils.PrintLog(1,LOGTAG, "["+posturl + "]接口上行参数：");
        Utils.PrintLog(1,LOGTAG,params);
        String url = new StringBuilder(getRootURL()).append(posturl).toString();
        Utils.PrintLog(1,LOGTAG, "RestHttpPost URL:" + url);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/json");
        // Uses the arguments directly, which here match the statics just assigned.
        String header = "RTCAUTH,realm=AppServer,ApplicationId=" + appid + ",APP_Key="+ appkey;
        httpPost.setHeader("authorization", header);
        Utils.PrintLog(5,LOGTAG, "RestHttpPost: header ApplicationId:"+ appid);
        String responseStr = "";
        String resultString = null;
        try {
        	Utils.PrintLog(5,LOGTAG, "RestHttpPost  setEntity--0");
            httpPost.setEntity(new StringEntity(params,"UTF-8")); 
            Utils.PrintLog(5,LOGTAG, "RestHttpPost  setEntity--1");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            throw new RTCException("httppost error", HttpManager.ERROR_HTTP_EXCEPTION);
        }
        HttpClient httpClient;
        try {
            URL tempurl = new URL(url);
            if (tempurl.getProtocol().equals("https")) {
                httpClient = DefaultHttpsClient.create(tempurl.getPort(), null);
                if(RtcConst.bWapNetSupport){
                    if(httpClient.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY) != null){
                    	httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                    }
                	httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
                }
            } else {
                httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout*1000);
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout*1000);
            }
         } catch (MalformedURLException e2) {
             throw new RTCException("httppost error", HttpManager.ERROR_HTTP_EXCEPTION);
         }

        try {
            
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            Utils.PrintLog(1,LOGTAG, "ResponseCode:"+responseCode);     
            if (responseCode == 200) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    responseStr = EntityUtils.toString(entity,"utf-8");
                }
                Utils.PrintLog(1,LOGTAG, "下行大小："+responseStr.length());
                resultString = responseStr;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            throw new RTCException("ClientProtocolException error", HttpManager.ERROR_HTTP_EXCEPTION);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RTCException("IOException error", HttpManager.ERROR_HTTP_EXCEPTION);
        } 
        finally
        {
            httpPost.abort();
            httpClient.getConnectionManager().shutdown();
        }
        Utils.PrintLog(1,LOGTAG, "["+posturl + "]接口返回的初始值：");
        Utils.PrintLog(1,LOGTAG, "->" + resultString);
        return resultString;
    }

    /**
     * bgetServerFlag chooses the base: false uses getRootURL and true uses getServerAddr. No
     * Content-Type is set because there is no body. Unlike RestHttpPost, a non-200 status returns
     * "" rather than null.
     */
    public String RestHttpGet(String geturl,boolean bgetServerFlag) throws RTCException
    {
        String responseStr = "";
        String url = "";
        Utils.PrintLog(1,LOGTAG, "RestHttpGet "+"["+geturl+"]接口上行参数：");
        if(!bgetServerFlag){
        	url=new StringBuilder(getRootURL()).append(geturl).toString();
        }else{
        	url=new StringBuilder(getServerAddr()).append(geturl).toString();
        }
        Utils.PrintLog(1,LOGTAG, "RestHttpGet URL:"+url);
        HttpGet httpGet = new HttpGet(url);
        // The same static credentials as the two-argument POST.
        String header = "RTCAUTH,realm=AppServer,ApplicationId=" + APPLICATIONID + ",APP_Key="+ APP_Key;
        httpGet.setHeader("authorization", header);

        HttpClient httpClient;
        try {
            URL tempurl = new URL(url);
            Utils.PrintLog(1,LOGTAG, "RestHttpGet tempurl  Protocol:"+tempurl.getProtocol());
            if (tempurl.getProtocol().equals("https")) {
                httpClient = DefaultHttpsClient.create(tempurl.getPort(), null);
                if(RtcConst.bWapNetSupport){
                    if(httpClient.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY) != null){
                    	httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                    }
                	httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
                }
            } else {
                httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout*1000);
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout*1000);
            }
         } catch (MalformedURLException e2) {
             throw new RTCException("httppost error", HttpManager.ERROR_HTTP_EXCEPTION);
         }

        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            Utils.PrintLog(1,LOGTAG, "RestHttpGet ResponseCode:"+responseCode);
            // On a non-200 status the code is only logged, and responseStr stays "".
            if (responseCode == 200) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    responseStr = EntityUtils.toString(entity, "utf-8");
                }
                Utils.PrintLog(1,LOGTAG, "RestHttpGet 下行大小："+responseStr.length());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // Protocol and I/O errors are rethrown with the same error code as in the POST
            // methods, with shorter messages.
            throw new RTCException("protocol error", HttpManager.ERROR_HTTP_EXCEPTION);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RTCException("io error", HttpManager.ERROR_HTTP_EXCEPTION);
        }
        finally
        {
            httpGet.abort();
            httpClient.getConnectionManager().shutdown();
        }
        
        Utils.PrintLog(1,LOGTAG, "["+geturl + "]接口返回的初始值：");
        Utils.PrintLog(1,LOGTAG, "->" + responseStr);

        return responseStr;
    }

    /**
     * Sends a DELETE with the static credentials and a JSON Content-Type header, and no request
     * body. It returns the body only when the status is 200 and an entity is present. Otherwise it
     * returns null, including on 200 with no entity, where RestHttpPost would return "".
     */
    public String RestHttpDelete(String deleteurl,String params)  throws RTCException
    {
        Utils.PrintLog(1,LOGTAG, "["+deleteurl + "]");
        String url = new StringBuilder(getRootURL()).append(deleteurl).toString();
        Utils.PrintLog(1,LOGTAG, "URL:"+url);
        HttpDelete httpDelete = new HttpDelete(url);
        httpDelete.setHeader("Content-Type", "application/json");
        String header = "RTCAUTH,realm=AppServer,ApplicationId=" + APPLICATIONID
                + ",APP_Key=" + APP_Key;
        httpDelete.setHeader("authorization", header);
        Utils.PrintLog(5,LOGTAG, "RestHttpPost: header ApplicationId:"+APPLICATIONID);

        HttpClient httpClient;
        try {
            URL tempurl = new URL(url);
            Utils.PrintLog(5,LOGTAG, "tempurl:"+tempurl+"tempurl.getProtocol():"+ tempurl.getProtocol());
            if (tempurl.getProtocol().equals("https")) {
                httpClient = DefaultHttpsClient.create(tempurl.getPort(), null);
                if(RtcConst.bWapNetSupport){
                    if(httpClient.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY) != null){
                    	httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                    }
                	httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, ConnRouteParams.NO_HOST);
                }
            } else {
                httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout*1000);
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout*1000);
            }
         } catch (MalformedURLException e2) {
             throw new RTCException("httppost error", HttpManager.ERROR_HTTP_EXCEPTION);
         }

        String responseStr = "";
        String resultstr = null;

        try {
            HttpResponse httpResponse = httpClient.execute(httpDelete);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            Utils.PrintLog(1,LOGTAG, "ResponseCode:"+responseCode);
            // The success log and the body read happen only inside this 200 branch, so resultstr
            // stays null on other codes.
            if (responseCode == 200) {
            	Utils.PrintLog(5,LOGTAG, "delete ok :"+url);
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    //Read the server response
                    responseStr = EntityUtils.toString(entity, "utf-8");
                    resultstr = responseStr;
                    Utils.PrintLog(1,LOGTAG, "下行大小："+responseStr.length());
                }
                Utils.PrintLog(1,LOGTAG, "ResponseCode:"+responseCode);
            } else {
                // For a non-200 status, only the code is logged next to the path.
                Utils.PrintLog(1,LOGTAG, "["+deleteurl + "]接口返回的初始值："+responseCode);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            e.getMessage();
            throw new RTCException("protocol error", HttpManager.ERROR_HTTP_EXCEPTION);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RTCException("io error", HttpManager.ERROR_HTTP_EXCEPTION);
        }
        finally
        {
        	httpDelete.abort();
            httpClient.getConnectionManager().shutdown();
        }

        // The log shows responseStr, which is "" when nothing was read, while the method returns
        // resultstr, which is null in that case.
        Utils.PrintLog(1,LOGTAG, "["+deleteurl + "]接口返回的初始值：");
        Utils.PrintLog(1,LOGTAG, "->" + responseStr);
        return resultstr;

    }

}
