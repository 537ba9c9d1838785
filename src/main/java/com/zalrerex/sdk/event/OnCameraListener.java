/*
 * Marker type for camera listeners; it declares no methods.
 */
package com.zalrerex.sdk.event;

public interface OnCameraListener {
}
