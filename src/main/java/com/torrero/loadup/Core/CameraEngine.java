/*
 * Drives the legacy android.hardware.Camera for a preview surface. start opens the camera through
 * CameraUtils, picks a focus mode, zoom, scene mode and preview size, attaches the surface and the
 * caller's preview callback, then starts the preview and one autofocus pass. stop releases the
 * camera. The previewing flag gates the focus, shot and flashlight methods, so they do nothing
 * until start succeeds. The static helpers only edit a Camera.Parameters object and never apply
 * it; of these, start uses only findBestPreviewSizeValue.
 */
package com.torrero.loadup.Core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.torrero.loadup.Core.ExtraViews.FocusBoxUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CameraEngine {
    /**
     * Only setFocus, setTorch and findSupportedValue log under this tag; the other helpers log
     * under "camera_manager".
     */
    static final String LOG_TAG = "DBG_"+CameraUtils.class.getName();
    SurfaceHolder surfaceHolder;
    /**
     * True only between a start that reached the end of its try block and the next stop.
     */
    boolean previewing;
    public static final int MIN_PREVIEW_WIDTH = 480;
    Camera camera;
    Rect focusArea;
    public static CameraEngine New(SurfaceHolder surfaceHolder){  return new CameraEngine(surfaceHolder);
    }
    public boolean isOn(){
        return previewing;
    }

    private CameraEngine(SurfaceHolder surfaceHolder){
        this.surfaceHolder = surfaceHolder;
    }
    /**
     * Runs one autofocus pass and ignores its result. Any exception from the driver is printed and
     * dropped, so a failed focus request never reaches the caller.
     */
    public void requestFocus(){
        if(camera!=null &&isOn()){
            try {
                camera.autoFocus(emptyCallback);
            }catch (Exception e){e.printStackTrace();}
        }
    }
    public void stopFocus(){
        if(camera!=null &&isOn()){
            camera.cancelAutoFocus();
        }
    }
    /**
     * Camera.autoFocus needs a callback, so this shared one exists only to satisfy that call.
     */
    Camera.AutoFocusCallback emptyCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            // intentionally does nothing
        }
    };
    /**
     * If CameraUtils returns no camera, nothing is configured and previewing stays false. The
     * focusarea argument is only stored.
     */
    public void start(Context cnxt,Camera.PreviewCallback previewCallback,Rect focusarea){
        camera = CameraUtils.getCamera();
        focusArea = focusarea;
        if(camera!=null){
            try {
                FocusBoxUtils.getCameraResolution(cnxt,camera);
                Camera.Parameters CamParam = camera.getParameters();
                List<String> focusModes = CamParam.getSupportedFocusModes();
                // On Samsung devices macro focus is tried first; elsewhere continuous-picture
                // focus is tried first. If no listed mode is supported, the camera keeps its
                // default focus mode.
                if(Build.MANUFACTURER.equalsIgnoreCase("samsung"))
                {
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                        CamParam.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        CamParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        CamParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        CamParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }else{
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        CamParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                        CamParam.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                    } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        CamParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }

                }
                // Camera.Parameters.setZoom takes an index into the device's zoom table, not a
                // ratio, so 2 means the third zoom step.
                if (CamParam.isZoomSupported())
                    CamParam.setZoom(2);
                // getSupportedSceneModes can return null, so the null check must come before
                // contains.
                List<String> sceneModes =CamParam.getSupportedSceneModes();
                if(sceneModes!=null)
                    if(sceneModes.contains(Camera.Parameters.SCENE_MODE_BARCODE))CamParam.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
                // If no preview size can be chosen, for example when findBestPreviewSizeValue
                // throws, the error is swallowed and the camera keeps its current preview size.
                try {
                    Point p = findBestPreviewSizeValue(CamParam,FocusBoxUtils.getScreenResolution(cnxt));
                    CamParam.setPreviewSize(p.x,p.y);
                    Log.d("optimal preview size ",p.x+" x "+p.y);
                }catch (Exception e){}
                // This is the step that throws the checked IOException handled below.
                camera.setPreviewDisplay(surfaceHolder);

                // The 90-degree turn affects only the on-screen preview; the frames passed to the
                // preview callback keep the sensor's orientation.
                camera.setDisplayOrientation(90);

                // All parameters are applied in one call before startPreview, because the preview
                // size cannot be changed while the preview runs.
                camera.setParameters(CamParam);

                camera.setPreviewCallback(previewCallback);

                camera.startPreview();

                // Gives one initial focus pass; later passes come only from requestFocus.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean b, Camera camera) {}
                });
                // Set only when every step above succeeded; an IOException leaves it false and
                // releases the camera, so a later start can open it again.
                previewing = true;
            } catch (IOException e) {
                // After the IOException the camera is released and cleared, so stop later finds no
                // camera and a new start can open it again.
                e.printStackTrace();
                camera.release();
                camera = null;
            }
        }
    }
    /**
     * Stops the preview before clearing the callback and releasing the camera, so no frame is
     * delivered to a released camera. The flag is cleared even when no camera is open.
     */
    public void stop(){
        if(camera!=null){
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        previewing = false;
    }
    public void cancelFocus(){
        if(camera!=null&&isOn()){
            camera.cancelAutoFocus();
        }
    }


    /**
     * Takes the picture only while previewing, because takePicture needs a running preview.
     */
    public void takeShot(Camera.ShutterCallback shutter,Camera.PictureCallback raw,Camera.PictureCallback jpeg){
        if(isOn()){
            camera.takePicture(shutter,raw,jpeg);
        }
    }
    /**
     * Holds the torch state this class last applied. It changes only after setParameters succeeds,
     * and stop does not reset it.
     */
    private boolean flashOn = false;
    /**
     * Toggles the torch: with flashOn false, the mode goes to TORCH and flashOn becomes true; the
     * next call sets OFF and flashOn becomes false. When the preview is off or hasFlash is false,
     * a toast is shown instead.
     */
    public void setLight(Context cnxt){
        cnxt.getPackageManager();
        if(isOn()&&hasFlash()){
            Camera.Parameters p = camera.getParameters();
            if (flashOn) {
                try {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(p);
                    flashOn = false;
                }catch (Exception e){e.printStackTrace();}
            } else {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                try {
                    camera.setParameters(p);
                    flashOn = true;
                }catch (Exception e){e.printStackTrace();}
            }
        }else{
            Toast.makeText(cnxt.getApplicationContext(),"FlashLight is not supported on\nyour device ",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when no camera is open, when the current flash mode is null, or when the
     * device lists no flash modes or only "off".
     */
    public boolean hasFlash(){
        if(camera!=null){
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getFlashMode() == null) {
            return false;
        }
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() ||
                supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
            return false;
        }
        return true;
        }else
            return false;
    }

    /**
     * Edits only the parameters object; the caller must pass it to Camera.setParameters. Min and
     * max both zero mean the device has no compensation. For example, with lightOn false, a step
     * of 0.5 and a max of 4: 3.5 / 0.5 = 7 steps, clamped to 4. The logged actualCompensation
     * comes from the count before clamping.
     */
    public static void setBestExposure(Camera.Parameters parameters, boolean lightOn) {
        int minExposure = parameters.getMinExposureCompensation();
        int maxExposure = parameters.getMaxExposureCompensation();
        float step = parameters.getExposureCompensationStep();
        if ((minExposure != 0 || maxExposure != 0) && step > 0.0f) {
            float targetCompensation = lightOn ? 0.0f : 3.5f;
            // Converts the target in EV into whole steps, rounding to the nearest step.
            int compensationSteps = Math.round(targetCompensation / step);
            float actualCompensation = step * compensationSteps;
            // Clamps the step count into the device's [min, max] range.
            compensationSteps = Math.max(Math.min(compensationSteps, maxExposure), minExposure);
            if (parameters.getExposureCompensation() == compensationSteps) {
                Log.i("camera_manager", "Exposure compensation already set to " + compensationSteps + " / " + actualCompensation);
            } else {
                Log.i("camera_manager", "Setting exposure compensation to " + compensationSteps + " / " + actualCompensation);
                parameters.setExposureCompensation(compensationSteps);
            }
        } else {
            Log.i("camera_manager", "Camera does not support exposure compensation");
        }
    }
    /**
     * Sets one centered focus area, only when the device accepts at least one. The caller must
     * still apply the parameters.
     */
    public void setFocusArea(Camera.Parameters parameters) {
        if (parameters.getMaxNumFocusAreas() > 0) {
            Log.i("camera_manager", "Old focus areas: " + parameters.getFocusAreas());


            List<Camera.Area> middleArea = createCenteredArea(800);
            Log.i("camera_manager", "Setting focus area to : " + middleArea);
            parameters.setFocusAreas(middleArea);
        } else {
            Log.i("camera_manager", "Device does not support focus areas");
        }
    }
    /**
     * Sets metering in the same way as setFocusArea, but this method is static.
     */
    public static void setMetering(Camera.Parameters parameters) {
        if (parameters.getMaxNumMeteringAreas() > 0) {
            Log.i("camera_manager", "Old metering areas: " + parameters.getMeteringAreas());


            List<Camera.Area> middleArea = createCenteredArea(800);

            Log.i("camera_manager", "Setting metering area to : " + middleArea);
            parameters.setMeteringAreas(middleArea);
        } else {
            Log.i("camera_manager", "Device does not support metering areas");
        }
    }
    /**
     * Area coordinates run from -1000 to 1000 on each axis, so a halfWidth of 800 gives
     * Rect(-800,-800,800,800), which covers the middle 80% of each axis. The weight is 1.
     */
    private static List<Camera.Area> createCenteredArea(int halfWidth) {
        return Collections.singletonList(new Camera.Area(new Rect(-halfWidth, -halfWidth, halfWidth, halfWidth), 1));
    }
    /**
     * targetZoomRatio is passed straight to setZoom, which treats it as a zoom index.
     */
    public static void setZoom(Camera.Parameters parameters, int targetZoomRatio) {
        if (parameters.isZoomSupported()) {

            parameters.setZoom(targetZoomRatio);
        } else {
            Log.i("camera_manager", "Zoom is not supported");
        }
    }
    /**
     * Picks a preview size whose aspect ratio is within 0.15 of the screen's, comparing each size
     * with its longer side as width. An exact match with the screen returns at once; otherwise the
     * largest fitting size is returned, then the current preview size. It throws
     * IllegalStateException if there is no current size.
     */
    public static Point findBestPreviewSizeValue(Camera.Parameters parameters, Point screenResolution) {
        final double MAX_EXAGGERATION = 0.15;

        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        if (supportedPreviewSizes != null) {
            if (Log.isLoggable("camera_manager", Log.INFO)) {
                StringBuilder previewSizesString = new StringBuilder();
                for (Camera.Size size : supportedPreviewSizes) {
                    previewSizesString.append(size.width).append('x').append(size.height).append(' ');
                }
                Log.i("camera_manager", "Supported preview sizes: " + previewSizesString);
            }


            // Aspect ratio is x divided by y. For a 1920x1080 screen this is about 1.778.
            double screenAspectRatio = (double) screenResolution.x / screenResolution.y;

            // Find a suitable size, with max resolution
            int maxResolution = 0;
            Camera.Size maxResPreviewSize = null;
            for (Camera.Size size : supportedPreviewSizes) {
                int realWidth = size.width;
                int realHeight = size.height;
                int resolution = realWidth * realHeight;
                // Sizes under 480*320 = 153600 pixels are skipped. For example, 320x240 = 76800.
                if (resolution < 480 * 320) {
                    continue;
                }

                // 720x1280 is compared as 1280x720. Against the 1.778 screen that gives a
                // distortion of about 0 and is kept, while 640x480 (1.333) differs by about 0.444
                // and is skipped.
                boolean isCandidatePortrait = realWidth < realHeight;
                int maybeFlippedWidth = isCandidatePortrait ? realHeight : realWidth;
                int maybeFlippedHeight = isCandidatePortrait ? realWidth : realHeight;

                double aspectRatio = (double) maybeFlippedWidth / (double) maybeFlippedHeight;
                double distortion = Math.abs(aspectRatio - screenAspectRatio);
                if (distortion > MAX_EXAGGERATION) {
                    continue;
                }

                // The returned point uses the size's real, unflipped width and height.
                if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
                    Point exactPoint = new Point(realWidth, realHeight);
                    Log.i("camera_manager", "Found preview size exactly matching screen size: " + exactPoint);
                    return exactPoint;
                }

                // Resolution is suitable; record the one with max resolution
                if (resolution > maxResolution) {
                    maxResolution = resolution;
                    maxResPreviewSize = size;
                }
            }

            // If no exact match, use largest preview size.
            if (maxResPreviewSize != null) {
                Point largestSize = new Point(maxResPreviewSize.width, maxResPreviewSize.height);
                Log.i("camera_manager", "Using largest suitable preview size: " + largestSize);
                return largestSize;
            }

            // If there is nothing at all suitable, return current preview size
            Camera.Size defaultPreview = parameters.getPreviewSize();
            if (defaultPreview == null) {
                throw new IllegalStateException("Parameters contained no preview size!");
            }
            Point defaultSize = new Point(defaultPreview.width, defaultPreview.height);
            Log.i("camera_manager", "No suitable preview sizes, using default: " + defaultSize);

            return defaultSize;
        } else {
            Log.w("camera_manager", "Device returned no supported preview sizes; using default");

            Camera.Size defaultSize = parameters.getPreviewSize();
            if (defaultSize == null) {
                throw new IllegalStateException("Parameters contained no preview size!");
            }
            return new Point(defaultSize.width, defaultSize.height);
        }
    }
    /**
     * With autoFocus on, safeMode and disableContinuous pick only auto focus; otherwise
     * continuous-picture, then continuous-video, then auto are tried. If nothing is chosen and
     * safeMode is off, macro then EDOF are tried. Otherwise the mode is left unchanged.
     */
    public static void setFocus(Camera.Parameters parameters, boolean autoFocus, boolean disableContinuous, boolean safeMode) {
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        String focusMode = null;
        if (autoFocus) {
            if (safeMode || disableContinuous) {
                focusMode = findSupportedValue("focus mode",supportedFocusModes,
                        Camera.Parameters.FOCUS_MODE_AUTO);
            } else {
                focusMode = findSupportedValue("focus mode",supportedFocusModes,
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
                        Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }

    
        if (!safeMode && focusMode == null) {
            focusMode = findSupportedValue("focus mode",supportedFocusModes,
                    Camera.Parameters.FOCUS_MODE_MACRO,
                    Camera.Parameters.FOCUS_MODE_EDOF);
        }
        if (focusMode != null) {
            if ( focusMode.equals(parameters.getFocusMode())) {
                Log.i(LOG_TAG, "Focus mode already set to " + focusMode);
            } else {
                parameters.setFocusMode(focusMode);
            }
        }
    }
    /**
     * Turning on tries torch, then on; turning off needs "off" to be supported. If nothing
     * matches, the flash mode is left as it is.
     */
    public static void setTorch(Camera.Parameters parameters, boolean on) {
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        String flashMode;
        if (on) {
            flashMode = findSupportedValue("flash mode",supportedFlashModes,
                    Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_ON);
        } else {
            flashMode = findSupportedValue("flash mode",supportedFlashModes,
                    Camera.Parameters.FLASH_MODE_OFF);
        }
        if (flashMode != null) {
            if (flashMode.equals(parameters.getFlashMode())) {
                Log.i(LOG_TAG, "Flash mode already set to " + flashMode);
            } else {
                Log.i(LOG_TAG, "Setting flash mode to " + flashMode);
                parameters.setFlashMode(flashMode);
            }
        }
    }
    /**
     * Returns the first desired value, in the order given, that the device lists. It returns null
     * when the list is null or nothing matches.
     */
    private static String findSupportedValue(String valueName, Collection<String> supportedValues,
                                             String... desiredValues) {
        Log.i(LOG_TAG, "Requesting " + valueName + " value from among: " + Arrays.toString(desiredValues));
        Log.i(LOG_TAG, "Supported " + valueName + " values: " + supportedValues);
        if (supportedValues != null) {
            for (String desiredValue : desiredValues) {
                if (supportedValues.contains(desiredValue)) {
                    Log.i(LOG_TAG, "Can set " + valueName + " to: " + desiredValue);
                    return desiredValue;
                }
            }
        }
        Log.i(LOG_TAG, "No supported values match");
        return null;
    }

}
