/*
 * Empty interface; ExternalWebView only stores an instance of it.
 */
package com.zalvafen.video.cctvvariety.external;

public interface WebViewFlipperListener
{
}
