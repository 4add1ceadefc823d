/*
 * Wraps a shared HttpClient for one request. setUrl stores a GET request and returns this for
 * chaining, execute sends it and keeps the response, and getBody and getStatusCode2 read that
 * response. Before execute has run successfully, those readers return null and 0.
 */
package com.zalbera.login;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	private HttpPost postRequest;//Post请求
	private HttpGet getRequest;//get请求
	private HttpClient client;
	private HttpResponse response;//相应

	public HttpRequest(HttpClient client) {
		this.client = client;
	}

	//get请求的url
	public HttpRequest setUrl(String url) {
		Log.v("get",url);
		getRequest = new HttpGet(url);
		return this;
	}
	//转换成文字
	public String getBody() {
		if (response == null){ return null; }
		try { return EntityUtils.toString(response.getEntity()); }
		catch (IOException e) { e.printStackTrace(); }
		return null;
	}
	//获得请求的反馈代码
	public int getStatusCode2() {
		if (response == null){ return 0; }
		return response.getStatusLine().getStatusCode();
	}
	//执行函数---实际上相当于一个中转站,把请求传递给httpclient-->执行
	public void execute() throws IOException
	{
		// The GET request takes precedence. If neither request is set, nothing is sent and the
		// response stays null.
		if (getRequest != null)
			response = client.execute((HttpUriRequest) getRequest);
		else if (postRequest != null)
			response = client.execute((HttpUriRequest) postRequest);
	}
}
