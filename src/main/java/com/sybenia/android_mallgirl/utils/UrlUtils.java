/*
 * Opens HTTP connections from a URL string with a 3-second connect timeout; getInputStreamFromHref
 * also starts the request and returns the response body stream.
 */
package com.sybenia.android_mallgirl.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlUtils {
	public static InputStream getInputStreamFromHref(String href) throws IOException {
		HttpURLConnection urlConn;// 网络连接
		urlConn = getURLConnection(href);
		return urlConn.getInputStream();
	}
	
	public static HttpURLConnection getURLConnection(String href) throws IOException {
		URL url = new URL(href);// 创建网络对象
		// The cast throws ClassCastException for a URL whose scheme does not yield an
		// HttpURLConnection.
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();// 远程连接(访问或返回信息)
		urlConn.setConnectTimeout(3000);
		return urlConn;
	}
}
