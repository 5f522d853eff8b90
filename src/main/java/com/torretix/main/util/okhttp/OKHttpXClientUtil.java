/*
 * Performs one HTTP request per instance, set up with a URL, a method selector and form parameters
 * added through addParam. syncConnectNew first checks connectivity. It then builds a new
 * OkHttpClient with 60-second timeouts, the SSL factory from OkPersistentCookieStore and a cookie
 * handler seeded from the given store. It sends a GET or a POST and packs the status, body and
 * Set-Cookie values into an X2HttpResultVo. When a callback was supplied, it receives the same
 * status, body and cookies. asyncConnectNew wraps a syncConnectNew call in a TaskItemO listener
 * and starts a KstThreadO with it.
 */
package com.torretix.main.util.okhttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torretix.main.BaseApplication;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OKHttpXClientUtil {
	/**
	 * Status codes stored in X2HttpResultVo and passed to NetClientCallback.execute.
	 */
	public static final int NET_SUCCESS = 1;
	public static final int NET_FAILED = 2;
	public static final int NET_TIMEOUT = 3;
	public static final int NET_NOT_CONNECT = 4;
	
	public static int METHOD_GET = 1;
	public static int METHOD_POST = 2;
	private int method;
	private int index;

	private String url;
	/**
	 * A HashMap, so parameters reach the query or form body in no fixed order, and adding a name
	 * twice keeps only the last value.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	private String m_cookie = null;

	/**
	 * Null when the two-argument constructor is used, in which case no callback is made.
	 */
	private NetClientCallback callback;

	public OKHttpXClientUtil(String url, int method,NetClientCallback callback) {
		this.url = url;
		this.method = method;
		this.callback = callback;
	}

	public OKHttpXClientUtil(String url, int method) {
		this.url = url;
		this.method = method;
	}

	public OKHttpXClientUtil addParam(String name, String value) {
		params.put(name, value);

		return this;
	}
	public String toParamString() {
		// Every pair is prefixed with "&", so {a=1} gives "&a=1" and no parameters give "". Values
		// are not URL-encoded; here the string is used only in a log line.
		StringBuffer sb = new StringBuffer();
		if(params != null && params.size() > 0) {
			 Iterator<String> iter = params.keySet().iterator();  
			 while (iter.hasNext()) {  
			        String key = String.valueOf(iter.next());  
			        sb.append("&" + key + "=").append(params.get(key));  
			  }  
		}
		
		return sb.toString();
	}
	
    public String toUrl() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("url=" + url + " ");
    	
    	return sb.toString();
    }
	    
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void asyncConnectNew(final  OkPersistentCookieStore cookieStore) {
		// getObject runs the request and returns null, and update is empty, so the X2HttpResultVo
		// is dropped and the outcome is seen through the callback.
		TaskItemO item = new TaskItemO(this);
		item.setListener(new TaskObjectListener() {
			@Override
			public <T> void update(T object) {
				
			}

			@Override
			public <T> T getObject() {
				syncConnectNew(cookieStore);
				
				return null;
			}
		});
		Thread pAccountThread = new KstThreadO(item, null);
		pAccountThread.start();
	}
	
	/**
	 * 判断是否是wap网络
	 * @param context
	 * @return
	 */
	public  boolean IsWapNet(Context context)

	{

		boolean flag=false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		 try{

			   // The extra info is lower-cased, cut at a colon that lies after index 1, and
			   // checked for a "wap" suffix: "xwap:abc" becomes "xwap" and gives true. Any
			   // exception, including a null active network, leaves the result false.
			   String wapinfo=connectivityManager.getActiveNetworkInfo().getExtraInfo();
			   wapinfo=wapinfo.toLowerCase();

			   int i=wapinfo.indexOf(":");

			   if (i>1) wapinfo=wapinfo.substring(0,i);

			   if (wapinfo.endsWith("wap")) flag=true;

		   }catch(Exception ex){

		 }

		   return flag;

	}
	
	/**
	 * 判断网络是否可用
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns true at the first network in CONNECTED state; a null manager or a null info
		// array gives false.
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
			if (networkInfo != null) {
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
							bisConnFlag = true;
							return bisConnFlag;
						 }
				}
			}
		}
		return bisConnFlag;
	}

	public X2HttpResultVo syncConnectNew(final OkPersistentCookieStore cookieStore) {
	    	X2HttpResultVo x2HttpResultVo=new X2HttpResultVo(NET_FAILED,null,null);
	    	
		    String responseString = null;
		    int status = NET_FAILED;
		    List<HttpCookie> listHttpCookie=null;
		    BufferedReader reader = null;

			try {
				IsWapNet(BaseApplication.getInstance().getApplicationContext());
					boolean isNetworkAvailable = isNetworkAvailable(BaseApplication.getInstance()
							.getApplicationContext());
					// With no connected network, the callback gets NET_NOT_CONNECT with a null
					// body and null cookies, and the method returns before any client is built.
					if (!isNetworkAvailable) {
						x2HttpResultVo.setStatus(NET_NOT_CONNECT);
						x2HttpResultVo.setErrormsg("没有网络");
						status = NET_NOT_CONNECT;
						if(callback != null) {
							callback.execute(status, responseString,listHttpCookie);
						}
						
						
						return x2HttpResultVo;
					}
			
				OkHttpClient cloneOkHttpClient = new OkHttpClient();
				// Connect, write and read each time out after 60 seconds; the resulting
				// SocketTimeoutException is reported as NET_TIMEOUT by the catch below.
				cloneOkHttpClient.setSslSocketFactory(OkPersistentCookieStore.getSSLConfig().getSocketFactory());
				cloneOkHttpClient.setFollowSslRedirects(true);
				cloneOkHttpClient.setConnectTimeout(60, TimeUnit.SECONDS);
				cloneOkHttpClient.setWriteTimeout(60, TimeUnit.SECONDS);
				cloneOkHttpClient.setReadTimeout(60, TimeUnit.SECONDS);

				FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
				for (String key : params.keySet()) {
					formEncodingBuilder.add(key, params.get(key));
				}
				RequestBody formBody = formEncodingBuilder.build();
				/*-------cookie部分--------*/
				LogUtil.e("cookieStore="+cookieStore);
				// Cookies are copied from the given store into a new PersistentCookieStoreF, and
				// the CookieManager works on that copy. A null store gets a cleared one instead.
				if (cookieStore == null) {
					PersistentCookieStoreF persistentCookieStoreF = new PersistentCookieStoreF();
					persistentCookieStoreF.getCookies().clear();
					cloneOkHttpClient.setCookieHandler(new CookieManager(persistentCookieStoreF, CookiePolicy.ACCEPT_ALL));
				} else {
					PersistentCookieStoreF persistentCookieStoreF = new PersistentCookieStoreF();
						if (cookieStore.getCookies() != null && cookieStore.getCookies().size() > 0) {
							persistentCookieStoreF.getCookies().clear();
							for (HttpCookie cookie : cookieStore.getCookies()) {
								LogUtil.e("add cookie="+cookie.getName());
								persistentCookieStoreF.add(cookie);
							}
						}

					cloneOkHttpClient.setCookieHandler(new CookieManager(persistentCookieStoreF, CookiePolicy.ACCEPT_ALL));
				}
				// METHOD_GET sends a GET with the params in the query; any other method sends a
				// POST with the form body.
				Request request;
				if (method == METHOD_GET) {
					// HttpUrl.parse returns null for a malformed URL, so newBuilder then throws
					// and the catch reports NET_FAILED.
					HttpUrl.Builder getUrl = HttpUrl.parse(url).newBuilder();
					for (String key : params.keySet()) {
						getUrl.addQueryParameter(key, params.get(key));
					}
					request = new Request.Builder().url(getUrl.build()).get().build();
				} else {
					request = new Request.Builder().url(url).post(formBody).build();
				}

				final Response response = cloneOkHttpClient.newCall(request).execute();
				// Headers are scanned for cookies only on a 2xx code. Any other code gives
				// NET_FAILED, keeps the error body as the response string, and parses no cookies.
				if (response.isSuccessful()) {
					Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
					if (response.headers() != null) {
						for (Iterator<String> headerIter = response.headers().names().iterator(); headerIter.hasNext();) {
							String nameKey = String.valueOf(headerIter.next());
							// Headers.values returns every value of a repeated header, so all
							// Set-Cookie lines reach parseCookie.
							List<String> stringList = new ArrayList<String>(response.headers().values(nameKey));
							responseHeaders.put(nameKey, stringList);
						}
					}

					List<HttpCookie> listHttpCookieX=parseCookie(responseHeaders);
					LogUtil.e("listHttpCookieX.size="+(listHttpCookieX==null?0:listHttpCookieX.size()));
					x2HttpResultVo.setCookies(listHttpCookieX);
					x2HttpResultVo.setStatus(NET_SUCCESS);
					// string() reads the whole body and closes it, so the body is read once and
					// then taken back from the result object.
					x2HttpResultVo.setResponseString(response.body().string());
					responseString=x2HttpResultVo.getResponseString();
					status=NET_SUCCESS;
				} else {
					x2HttpResultVo.setStatus(NET_FAILED);
					responseString = response.body().string();
					x2HttpResultVo.setResponseString(responseString);
					status=NET_FAILED;
				}

				LogUtil.e("请求url==" + url + " " + toParamString() + " 返回结果:" + responseString);


			} catch (Exception e) {
				LogUtil.e(android.util.Log.getStackTraceString(e));
				// A socket timeout is stored as NET_TIMEOUT and any other exception as NET_FAILED;
				// the callback gets the same status.
				status = (e instanceof SocketTimeoutException) ? NET_TIMEOUT : NET_FAILED;
				x2HttpResultVo.setStatus(status);
				x2HttpResultVo.setErrormsg(android.util.Log.getStackTraceString(e));
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
			
			// Reached after both the normal path and the catch. The callback receives the final
			// status and the cookies on the result, which this method sets only after a 2xx
			// response.
			if(callback != null) {
				callback.execute(status, responseString,x2HttpResultVo.getCookies());
			}
			LogUtil.e("x2HttpResultVo==="+x2HttpResultVo);
			return x2HttpResultVo;
	}


	/**
	 * 解析返回的cookie
	 *
	 * @param responseHeaders 响应头
	 * @return
	 */
	private static List<HttpCookie> parseCookie(Map<String, List<String>> responseHeaders) {
		// Header names are matched case-insensitively against both names. A value that
		// HttpCookie.parse rejects with IllegalArgumentException is skipped, and one Set-Cookie2
		// value can yield several cookies.
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();
		for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
			String key = entry.getKey();
			if (key != null && (key.equalsIgnoreCase(VERSION_ZERO_HEADER) || key.equalsIgnoreCase(VERSION_ONE_HEADER))) {
				for (String headerValue : entry.getValue()) {
					try {
						for (HttpCookie cookie : HttpCookie.parse(headerValue)) {
							cookies.add(cookie);
						}
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		return cookies;
	}

	// Versions of HTTP header fields that cookies are stored as.
	private static final String VERSION_ZERO_HEADER = "Set-cookie";
	private static final String VERSION_ONE_HEADER = "Set-cookie2";

	/**
	 * 网络请求响应 的回调
	 *
	 */
	public static interface NetClientCallback {
		/**
		 * 
		 * @param status
		 * @param responseString
		 * @param cookies
		 */
		public void execute(int status, String responseString, List<HttpCookie> cookies);
	}
}
