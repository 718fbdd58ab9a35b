/*
 * Plain holder for one request's URL, the HttpResponse the server returned, and the status code.
 * None of the setters check their input, and the status code stays 0 until it is set.
 */
package com.zalvafen.video.cctvvariety.common;

import org.apache.http.HttpResponse;

public final class ResponseHolder {
	/**
	 * 请求的URL地址
	 */
	private String url;
	
	/**
	 * 服务器返回的HttpResponse
	 */
	private HttpResponse response;
	
	/**
	 * 服务器响应状态码
	 */
	private int statusCode;
	
	
	public HttpResponse getResponse() {

		return response;
	}

	
	public void setStatusCode(int statusCode) {

		this.statusCode = statusCode;
	}
	
	
	public void setUrl(String url) {

		this.url = url;
	}
	
	
	public void setResponse(HttpResponse response) {

		this.response = response;
	}
	
	
	public int getStatusCode() {

		return statusCode;
	}

	
	public String getUrl(){

		return url;
	}
}
