/*
 * Gives callers a Camera or null, so a busy or missing back camera never reaches them as an
 * exception.
 */
package com.torrero.loadup.Core;

import android.hardware.Camera;

public class CameraUtils {

    /**
     * Opens the first back-facing camera; null where the device has none or it can't be opened.
     */
    public static Camera getCamera() {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
