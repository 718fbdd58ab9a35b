package com.zalvafen.video.cctvvariety.network.api;

import com.zalvafen.video.cctvvariety.common.ResponseHolder;

import java.util.Map;

import org.apache.http.HttpResponse;

public abstract interface HeaderSource
{
  public abstract Map getHeaders();
  
  public abstract Map parseHeaders(HttpResponse paramHttpResponse);
  
  public abstract ResponseHolder sendRequest(String paramString, Map paramMap);
}
