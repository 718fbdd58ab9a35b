package com.zalvafen.video.cctvvariety.external;

public abstract interface WebViewFlipperListener
{
}
