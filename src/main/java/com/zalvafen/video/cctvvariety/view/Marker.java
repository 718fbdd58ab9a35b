/*
 * Declares an empty marker interface that adds no methods to the types implementing it.
 */
package com.zalvafen.video.cctvvariety.view;

public interface Marker {
}
