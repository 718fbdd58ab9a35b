package com.zalvafen.video.cctvvariety.bridge;

import com.zalvafen.video.cctvvariety.LoginActivity;

final class ProxyCityTask
  implements Runnable
{
  final ProxyBridge bridge;
  private final String cityName;
  private final String targetId;

  ProxyCityTask(ProxyBridge bridge, String cityName, String targetId)
  {
    this.bridge = bridge;
    this.cityName = cityName;
    this.targetId = targetId;
  }

  public final void run()
  {
    if ((this.cityName != null) && (!this.cityName.equals("")))
      LoginActivity.setHeaderText(this.cityName);
  }
}
