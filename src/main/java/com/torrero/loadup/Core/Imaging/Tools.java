/*
 * Crops a captured preview JPEG down to the area the on-screen focus box covered. The frame is
 * decoded and rotated into the portrait orientation the screen shows. The box's screen coordinates
 * are then scaled by the ratio of bitmap size to screen resolution on each axis.
 */
package com.torrero.loadup.Core.Imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import com.torrero.loadup.Core.ExtraViews.FocusBoxUtils;

public class Tools {

    /**
     * Decodes the JPEG of the whole preview frame, turns it by 90 degrees as the portrait screen
     * shows it (CameraEngine sets display orientation 90), and returns the part under the focus
     * box, which is given in screen coordinates.
     */
    public static Bitmap getFocusedBitmap(Context context, Camera camera, byte[] jpeg, Rect box) {
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Matrix turn = new Matrix();
        turn.postRotate(90);
        Bitmap portrait = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), turn, true);

        Point screen = FocusBoxUtils.getScreenResolution(context);
        // Example: a 640x480 frame becomes 480x640; on a 1080x1920 screen scaleX is 480/1080 ≈
        // 0.444 and scaleY 640/1920 ≈ 0.333, so a box whose left edge is at 200 starts at column
        // 89.
        float scaleX = (float) portrait.getWidth() / screen.x;
        float scaleY = (float) portrait.getHeight() / screen.y;
        int left = Math.max(0, Math.round(box.left * scaleX));
        int top = Math.max(0, Math.round(box.top * scaleY));
        // Clamping keeps the region inside the bitmap, since createBitmap throws when the region
        // runs past an edge.
        int width = Math.min(portrait.getWidth() - left, Math.round(box.width() * scaleX));
        int height = Math.min(portrait.getHeight() - top, Math.round(box.height() * scaleY));
        return Bitmap.createBitmap(portrait, left, top, width, height);
    }
}
