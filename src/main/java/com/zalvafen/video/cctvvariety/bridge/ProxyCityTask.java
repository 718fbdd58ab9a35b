package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.LoginActivity;

final class ProxyCityTask
  implements Runnable
{
  final ProxyBridge bridge;
  private final String cityName;
  private final String extra;

  ProxyCityTask(ProxyBridge paramProxyBridge, String paramString1, String paramString2)
  {
    this.bridge = paramProxyBridge;
    this.cityName = paramString1;
    this.extra = paramString2;
  }

  public final void run()
  {
    if ((this.cityName != null) && (!this.cityName.equals("")))
      LoginActivity.setHeaderText(this.cityName);
  }
}
