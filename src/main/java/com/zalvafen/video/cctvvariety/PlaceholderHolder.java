/*
 * An empty final class with no members, state or behaviour.
 */
package com.zalvafen.video.cctvvariety;

public final class PlaceholderHolder {
}
