/*
 * Runs a camera screen that reads a voucher code from the preview and, depending on the "TAG"
 * argument, dials it through an airtime USSD code or saves it to the wallet. Setup copies the OCR
 * data file to external storage, builds the reader and starts a refocus loop; when the preview
 * surface is created, the camera starts with this fragment as its frame callback. Each frame is
 * cropped to the focus box and read on a worker thread, and the reading flag blocks new frames
 * meanwhile. The result goes into voucherCode and on screen, and stopcamPreview then stops the
 * camera, counts the scan toward a rating prompt and acts on voucherCode.
 */
package com.torrero.loadup.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrero.loadup.Core.CameraEngine;
import com.torrero.loadup.Core.ExtraViews.FocusBoxUtils;
import com.torrero.loadup.Core.ExtraViews.FocusBoxView;
import com.torrero.loadup.Core.Imaging.Tools;
import com.torrero.loadup.MyApplication;
import com.torrero.loadup.NativePro;
import com.torrero.loadup.R;
import com.torrero.loadup.models.DatabaseApi;
import com.torrero.loadup.models.HistData;
import com.torrero.loadup.models.UssdData;
import com.torrero.loadup.util.Dail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ScanFragment extends Fragment implements Camera.PreviewCallback, Camera.ShutterCallback, SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Opened in onViewCreated; stopcamPreview keeps the completed-scan count here under "count".
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    int scanCount;
    /**
     * Base name of the trained data file, so prepareTessData looks for tessdata/heb.traineddata in
     * the assets and on storage.
     */
    public static final String lang = "heb";

    private NativePro ocr;
    private String tessDataPath;
    private View scanLine;
    /**
     * The USSD code dialed with the voucher. In "load" mode it comes from the stored Airtime row
     * ("not set" if there is none), in "load_code" mode from the CODE argument, and in "save" mode
     * it stays null.
     */
    private String airtimeCode;
    /**
     * Static, so one value is shared by every instance of this fragment and outlives it. It holds
     * the last text read, including the status-word replacements made in onPreviewFrame.
     */
    private static String voucherCode;
    private Dail dialer;
    /**
     * External storage root with a trailing slash; the tessdata folder and the trained data file
     * are created beneath it.
     */
    public static final String DATA_PATH = Environment.getExternalStorageDirectory().toString() + "/";
    private FrameLayout scanLayout;
    private View.OnClickListener snackbarAction;

    private FirebaseAnalytics analytics;

    String prefsName;
    Button shutterButton;
    final static String logTag="DBG_"+ScanFragment.class.getName();
    FocusBoxView focusBox;
    SurfaceView cameraFrame;
    CameraEngine cameraEngine;
    private String mode;
    String code;

    final DatabaseApi database = new DatabaseApi();
    private final int focusDelay = 3000;
    /**
     * Carries both the refocus loop and the OCR results, so clearing it in onDestroyView ends
     * both.
     */
    Handler handler = new Handler();
    private Bitmap frameBitmap = null;
    private int[] framePixels = null;
    /**
     * True while a frame is read on the worker thread; frames that arrive meanwhile are skipped.
     */
    private volatile boolean reading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry "TAG": without it mode is null and onViewCreated fails on its
        // first equalsIgnoreCase. CODE is only used in "load_code" mode.
        mode = getArguments().getString("TAG");
        code = getArguments().getString("CODE");
        return inflater.inflate(R.layout.fragment_scan, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Both flags go on the activity window, keeping the screen on and full screen while
        // scanning.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        analytics = FirebaseAnalytics.getInstance(getContext());
        prefs = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        if (mode.equalsIgnoreCase("load")) {
            try {
                // find returns every row named Airtime, and get(0) takes the first. With none,
                // get(0) throws and the catch stores "not set", which stopcamPreview treats as
                // having no code, so it neither dials nor records history.
                UssdData ussd = UssdData.find(UssdData.class, "name = ?", "Airtime").get(0);
                airtimeCode = ussd.getCode();
            } catch (Exception e) {
                airtimeCode = "not set";
                e.printStackTrace();
            }
    }else if(mode.equalsIgnoreCase("load_code")){
            airtimeCode = code;
        }

        dialer = new Dail();
        // Started before any camera exists; the runnable checks cameraEngine for null, so early
        // ticks do nothing.
        reFocus();
        // prepareTessData has to finish first, because the reader is built with the folder that
        // holds the copied trained data file.
        ocr = new NativePro(prepareTessData());

        cameraFrame = view.findViewById(R.id.camera_frame);
        shutterButton = view.findViewById(R.id.shutter_button);
        focusBox = view.findViewById(R.id.focus_box);
        scanLayout = view.findViewById(R.id.scan_frag);
        scanLine = view.findViewById(R.id.scan_line);

        // Alpha goes from 0 to 1 over 50 ms, reversed and repeated forever after a 20 ms offset.
        // The running animation also marks an unfinished scan: stopcamPreview clears it, and
        // onResume checks for it.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(50); //You can manage the time of the blink with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        scanLine.startAnimation(anim);

        shutterButton.setOnClickListener(this);

        SurfaceHolder sh = cameraFrame.getHolder();
        // With this fragment registered, surfaceCreated starts the camera as soon as the preview
        // surface exists.
        sh.addCallback(this);
        sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"ScanFragment");
        MyApplication.getInstance().trackEvent("Scanning","open scan","open scan");

        analytics.logEvent("Open_scan", bundle);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(1000);
        analytics.setUserProperty("On_ScanFragment", "ScanFragment");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Handles two cases. An engine left off by onPause is restarted; if there is none, or the
        // restart still left it off, a new engine is created on this holder and started. For
        // example, on return from a pause with a stopped engine, the first branch starts it and
        // the second is skipped once isOn is true.
        Rect box = FocusBoxView.getBox();
        if (cameraEngine!=null && !cameraEngine.isOn())
            cameraEngine.start(getActivity().getApplicationContext(), this, box);

        if (cameraEngine==null || !cameraEngine.isOn()) {
            cameraEngine = CameraEngine.New(holder);
            cameraEngine.start(getActivity().getApplicationContext(), this, box);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * The runnable re-posts itself every focusDelay (3000 ms), so a single call keeps refocusing
     * until the view is destroyed.
     */
    public void reFocus(){
       handler.postDelayed(new Runnable() {
           @Override
           public void run() {
               if (cameraEngine!=null && cameraEngine.isOn())
                   cameraEngine.requestFocus();
               handler.postDelayed(this, focusDelay);
           }
       },focusDelay);
    }

    /**
     * Creates DATA_PATH and its tessdata subfolder as needed and copies heb.traineddata from the
     * assets only when the file is missing. It returns the tessdata folder, the same folder as
     * DATA_PATH + "tessdata/".
     */
    private String prepareTessData(){
        //lang.traineddata file with the app (in assets folder)

            String[] paths = new String[] { DATA_PATH, DATA_PATH + "tessdata/" };

            for (String path : paths) {
                File dir = new File(path);
                if (!dir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    dir.mkdirs();
                }
            }


            File trainedData = new File(DATA_PATH + "tessdata/" + lang + ".traineddata");
            // A file that is already present is reused as is; only a missing one is copied, in 1
            // KB chunks.
            if (!trainedData.exists()) {
                AssetManager assetManager = getActivity().getApplicationContext().getAssets();
                try (InputStream in = assetManager.open("tessdata/" + lang + ".traineddata");
                     OutputStream out = new FileOutputStream(trainedData)) {

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }

                } catch (IOException e) {
                    // A partial copy is removed, so that the next scan screen copies it again.
                    trainedData.delete();
                }
            }

            tessDataPath = Environment.getExternalStorageDirectory() + "/tessdata/";
            return tessDataPath;

    }

    @Override
    public void onPause() {
        super.onPause();


        // Stops the camera before the pause and removes the surface callback, so surfaceCreated
        // cannot restart it while paused.
        if (cameraEngine!=null && cameraEngine.isOn())
            cameraEngine.stop();
        cameraFrame.getHolder().removeCallback(this);
    }

    @Override
    public void onClick(View v) {
        // The button only forwards to the engine's setLight, and only while the camera is on;
        // otherwise a tap does nothing.
        if (v == shutterButton && cameraEngine!=null && cameraEngine.isOn())
                cameraEngine.setLight(getContext());
    }


    /**
     * Ends a scan: stops the camera and the scan-line blink, vibrates for 250 ms, logs completion,
     * counts the scan, then acts on voucherCode according to mode.
     */
    public void stopcamPreview() {

       if (cameraEngine != null && cameraEngine.isOn()) {
           cameraEngine.stop();
       }

        scanLine.clearAnimation();
        ((Vibrator)getContext().getSystemService(getContext().VIBRATOR_SERVICE)).vibrate(250);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"Completed_scan");
        MyApplication.getInstance().trackEvent("Scanning","scan completed","scan completed");
        analytics.logEvent("Scan_complete", bundle);

        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(1000);
        analytics.setUserProperty("On_Scan_completed", "successful_scan");

        // apply updates the in-memory preferences at once, so the getInt below sees the new count.
        // For example, a count of 14 becomes 15, the prompt shows and the count is set to -100, so
        // the next prompt needs 115 more completed scans.
        scanCount =  prefs.getInt("count", 0);
        prefsEditor.putInt("count", scanCount + 1);
        prefsEditor.apply();

        if (prefs.getInt("count", 0) >= 15) {
            ((HomeActivity) getActivity()).showCustomRateMeDialog();
            prefsEditor.putInt("count", -100);
            prefsEditor.apply();
        }

        // Removed again so a finished scan does not restart the camera; onResume will not re-add
        // it either, since the animation was cleared above.
        cameraFrame.getHolder().removeCallback(this);



        if (voucherCode == null) {
                Toast.makeText(getContext(), "Voucher not detected" ,Toast.LENGTH_SHORT).show();

        } else if (mode.equalsIgnoreCase("load") || mode.equalsIgnoreCase("load_code")) {
            // Without an airtime code ("not set" or empty), nothing is dialed and no history is
            // written.
            if (airtimeCode.equalsIgnoreCase("not set") || airtimeCode.isEmpty()){

            }else {
                // run recharge logic here
                Calendar c = Calendar.getInstance();
                // The formatted time is stored with the voucher as its history date; the month is
                // an abbreviated name in the default locale.
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                String formattedDate = df.format(c.getTime());

                // Keeps at most 10 history rows: with 10 already stored, one is deleted and the
                // new one added, leaving 10.
                if (database.getHistData().size() < 10){
                    database.addHistData(voucherCode,formattedDate);
                }else {
                    // history is full: drop the oldest entry before adding
                    List<HistData> data = database.getHistData();
                    HistData histData = data.get(0);
                    HistData.delete(histData);

                    database.addHistData(voucherCode,formattedDate);

                }

                // Dials the airtime code with the voucher as the second argument, after the
                // history row is written.
                Dail.call(getContext(), airtimeCode, voucherCode, true);

                ((HomeActivity) getActivity()).showFullAd();
            }

        } else if (mode.equalsIgnoreCase("save")) {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            String formattedDate = df.format(c.getTime());
            // Save mode needs no airtime code; the voucher goes straight to the wallet with a date
            // in the same format.
            database.addToWallet(voucherCode,formattedDate);
            Snackbar snackbar = Snackbar.make(scanLayout, "Voucher saved to wallet", Snackbar.LENGTH_LONG)
                    .setAction("View", snackbarAction);
            ((HomeActivity) getActivity()).showFullAd();
            View sbView = snackbar.getView();
            // The cast assumes the snackbar view's parent is a FrameLayout. Gravity TOP with full
            // width moves the bar to the top edge instead of the bottom.
            FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) sbView.getLayoutParams();
            params.gravity = Gravity.TOP;
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            sbView.setLayoutParams(params);
            snackbar.show();
            snackbarAction= new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            };

        } else {
            // Any mode other than load, load_code or save reaches this toast.
            Toast.makeText(getContext(), "sorry unexcpected error", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Declared native, so its body lives outside Java; the result runnable calls it after each
     * frame is read.
     */
    public native void stopCamera();



    @Override
    public void onShutter() {

    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // Frames without data, or arriving while an earlier frame is still being read, are
        // dropped, so at most one read runs at a time.
        if (data != null && !reading) {
            Point cameraResolution = FocusBoxUtils.getCameraResolution(getContext(),camera);
            frameBitmap = Bitmap.createBitmap(FocusBoxView.getBox().width(), FocusBoxView.getBox().height(), Bitmap.Config.RGB_565);
            framePixels = new int[FocusBoxView.getBox().width() * FocusBoxView.getBox().height()];
            // The NV21 preview is compressed to JPEG at quality 100 over the whole frame, and
            // Tools.getFocusedBitmap then cuts out the focus box. For a 1280x720 preview, the
            // rectangle runs from 0,0 to 1280,720.
            YuvImage img = new YuvImage(data, ImageFormat.NV21, cameraResolution.x, cameraResolution.y, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            img.compressToJpeg(new Rect(0, 0, cameraResolution.x, cameraResolution.y), 100, baos);
            byte[] rawImage = baos.toByteArray();
            final Bitmap focusedBitmap = Tools.getFocusedBitmap(getActivity(),camera,rawImage,FocusBoxView.getBox());
            Log.d("cropped", " "+focusedBitmap.getWidth()+" X "+ focusedBitmap.getHeight());

            // OCR runs on a worker thread, one frame at a time; its result and the view update go
            // back to the UI thread.
            reading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String read = ocr.doOcr(focusedBitmap);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the view check, so a later frame can still be read
                            // even when this result is dropped.
                            reading = false;
                            // The screen may have closed while the frame was read.
                            if (getView() == null)
                                return;
                            voucherCode = read;
                            stopCamera();

                            // The crop was only needed for doOcr, so it is freed once the result
                            // arrives.
                            focusedBitmap.recycle();
                            if (voucherCode != null) {
                                // "focus" and "scan" from the reader are status words, swapped for
                                // the scan_status and scanning strings; the swapped text stays in
                                // voucherCode. Any other text is shown as read.
                                if (voucherCode.equalsIgnoreCase("focus"))
                                    voucherCode = getString(R.string.scan_status);
                                else if (voucherCode.equalsIgnoreCase("scan"))
                                    voucherCode = getString(R.string.scanning);
                                ((TextView) getView().findViewById(R.id.voucher_detected)).setText(voucherCode);


                            }

                        }
                    });
                }
            }).start();

        }
    }

   @Override
   public void onResume() {
       super.onResume();
       MyApplication.getInstance().trackScreenView("Scan Fragment");
       // onPause removed the surface callback. Until a scan completes (the scan line blinks until
       // then) it comes back, so the camera starts again when the surface is created again.
       if (scanLine.getAnimation() != null)
           cameraFrame.getHolder().addCallback(this);
   }

   @Override
   public void onDestroyView() {
       super.onDestroyView();
       // Ends the refocus loop and drops a reading that has not reached the screen.
       handler.removeCallbacksAndMessages(null);
   }




}
