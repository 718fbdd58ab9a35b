/*
 * Contract for supplying request headers, parsing them from a response, and sending a request with
 * headers.
 */
package com.zalvafen.video.cctvvariety.network.api;

import com.zalvafen.video.cctvvariety.common.ResponseHolder;

import java.util.Map;

import org.apache.http.HttpResponse;

public interface HeaderSource
{
  public Map getHeaders();
  
  public Map parseHeaders(HttpResponse response);
  
  public ResponseHolder sendRequest(String url, Map headers);
}
