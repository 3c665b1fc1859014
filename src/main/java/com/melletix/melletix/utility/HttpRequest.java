/*
 * Sends form posts through the Apache HTTP client and returns the raw reply text.
 */
package com.melletix.melletix.utility;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

	/**
	 * Posts the pairs as an urlencoded UTF-8 form and returns the response body.
	 */
	public String postData(String url, List<NameValuePair> nameValuePairs) throws Exception {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		// Blocks until the whole body has been read, so it must run off the main thread. A new
		// client is made on each call, and the HTTP status is not checked, so an error page's body
		// is returned just like a normal one.
		return EntityUtils.toString(new DefaultHttpClient().execute(httpPost).getEntity(), "UTF-8");
	}
}
