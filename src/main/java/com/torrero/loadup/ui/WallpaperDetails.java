/*
 * Shows one image full screen and lets the user set it as the wallpaper or save it as a PNG.
 * onCreate reads the "path" extra, swaps "_640" for "_960" in the URL and loads that image with
 * Picasso; both buttons stay hidden until the load succeeds, because both read the bitmap back out
 * of the ImageView. Each press on either button raises a counter kept in SharedPreferences, and at
 * three or more it shows the interstitial held by WallpaperAdsActivity, resets the counter and
 * requests the next ad.
 */
package com.torrero.loadup.ui;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrero.loadup.MyApplication;
import com.torrero.loadup.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperDetails extends AppCompatActivity {


    private Button setWallpaperButton, downloadButton;
    Bitmap bitmap, scaledBitmap;
    BitmapDrawable drawable;
    WallpaperManager wallpaperManager;
    DisplayMetrics metrics;
    /**
     * count mirrors the stored "count" preference, which each button press reads afresh.
     */
    int screenHeight, screenWidth, count;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    FirebaseAnalytics analytics;
    String prefsName;
    private ImageView fullImage;
    ProgressBar progressBar;
    TextView toastText;


    /**
     * Broadcasts the saved file's URI so the media scanner indexes it and gallery apps can list
     * it.
     */
    private static void notifyMediaScanner(Context context, Uri uri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_details);
        prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // One editor is kept for the activity's life and reused by both button handlers; apply
        // writes to disk in the background.
        prefsEditor = prefs.edit();

        //firebase analytics
        analytics = FirebaseAnalytics.getInstance(this);

        fullImage = findViewById(R.id.wallpaper_image_full);
        progressBar = findViewById(R.id.progressBar);
        setWallpaperButton = findViewById(R.id.setwallpaper);
        downloadButton = findViewById(R.id.downloadwallpaper);
        toastText = findViewById(R.id.custom_toast_text);

        //set visibility
        downloadButton.setVisibility(View.GONE);
        // Hidden until Picasso reports success, so neither handler acts on the placeholder image.
        setWallpaperButton.setVisibility(View.GONE);

        //get values send from previous activity
        Intent intent = getIntent();
        String image = intent.getStringExtra("path");

        intent.getStringExtra("small");
        // Example: a URL ending "_640.jpg" becomes "_960.jpg"; a URL without "_640" is loaded
        // unchanged.
        final String bigImage = image.replace("_640", "_960");

        //using picasso
        Picasso.with(this).load(bigImage)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(fullImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        setWallpaperButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        // On error only the spinner goes away; the buttons stay hidden and the
                        // error placeholder remains.
                        progressBar.setVisibility(View.GONE);
                    }
                });

        wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

        //Set wallpaper click listener
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is raised before the action runs and is shared by both buttons, so
                // the third press in any mix of set and download reaches the ad check.
                count = prefs.getInt("count", 0);
                prefsEditor.putInt("count", count + 1);
                prefsEditor.apply();

                // The image Picasso already loaded is read back from the ImageView rather than
                // fetched again.
                drawable = (BitmapDrawable) fullImage.getDrawable();
                        bitmap = drawable.getBitmap();

                //start setting wallpaper here
                GetScreenWidthHeight();
                // Relies on screenWidth and screenHeight, so it must follow GetScreenWidthHeight.
                SetBitmapSize();

                wallpaperManager = WallpaperManager.getInstance(WallpaperDetails.this);

                try {
                    //Get image then set it
                    wallpaperManager.setBitmap(bitmap);
                    // Asks the wallpaper service for a wallpaper sized to the screen measured
                    // above.
                    wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);

                    //let user know when done
                    customToast(getText(R.string.done).toString());

                    //Show an interstitial ad every third action
                    if (prefs.getInt("count", 0) >= 3) {
                        // apply updates the in-memory preferences at once, so the check above sees
                        // the new value. Example: count was 2, the press stored 3, so the ad is
                        // shown if loaded and the counter returns to 0; after a stored 1 or 2
                        // nothing happens here.
                        WallpaperAdsActivity.showFullAd();
                        //reset the counter
                        prefsEditor.putInt("count", 0);
                        prefsEditor.apply();
                        // Starts loading the next ad right after the reset, so one may be ready by
                        // the next third press.
                        WallpaperAdsActivity.requestNewInterstitial();
                    }

                    //Firebase Analytics event for Wallpaperset
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Wallpaperset");
                    MyApplication.getInstance().trackEvent("uwallpaper", "wallpaper set",
                            "wallpaper set");
                    analytics.logEvent("Set wallpaper", bundle);
                    analytics.setAnalyticsCollectionEnabled(true);
                    analytics.setMinimumSessionDuration(1000);
                    analytics.setUserProperty("On_Wallpaperset", "Wallpaperset");
                } catch (IOException e) {
                    // Only an IOException from setBitmap lands here, after the counter has already
                    // been raised.
                    Toast errorLoad = Toast.makeText(getApplicationContext(),
                            getText(R.string.failed), Toast.LENGTH_SHORT);
                    errorLoad.setGravity(Gravity.CENTER, 0, 0);
                    errorLoad.show();
                    e.printStackTrace();
                }

            }
        });

        //download on click listener
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count = prefs.getInt("count", 0);
                prefsEditor.putInt("count", count + 1);
                prefsEditor.apply();

                drawable = (BitmapDrawable) fullImage.getDrawable();
                        bitmap = drawable.getBitmap();

                //download wallpaper
                download();

                //Show an interstitial ad every third action
                if (prefs.getInt("count", 0) >= 3) {
                    // Runs whether or not download succeeded, because download reports its own
                    // errors with a toast.
                    WallpaperAdsActivity.showFullAd();
                    //reset the counter
                    prefsEditor.putInt("count", 0);
                    prefsEditor.apply();
                    WallpaperAdsActivity.requestNewInterstitial();
                }

                //Firebase event Wallpaperdownload
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Wallpaperdownload");
                analytics.logEvent("Wallpaper download", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(1000);
                analytics.setUserProperty("On_Wallpaperdownload", "Wallpaperdownload");

            }
        });
    }

    //Get screen size
    public void GetScreenWidthHeight() {
        //Get Screen Size of Smartphone
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored in fields that SetBitmapSize and the suggestDesiredDimensions call read
        // afterwards.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    //scale the bitmap to the screen size
    public void SetBitmapSize() {
        // The false flag turns off bilinear filtering while scaling.
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenHeight, false);
    }

    public void customToast(String toastMessage) {
        toastText.setText(toastMessage);
        toastText.setVisibility(View.VISIBLE);

        //Set animation
        AlphaAnimation alphaEnd = new AlphaAnimation(1, 0);
        // Fades the text from fully opaque to fully transparent over 3000 ms, played once.
        alphaEnd.setDuration(3000);
        alphaEnd.setRepeatCount(0);

        toastText.startAnimation(alphaEnd);
        toastText.setVisibility(View.GONE);

    }

    public void download() {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp keeps names distinct unless two saves fall in the same
        // millisecond.
        String fileName = "loadup_wallpaper" + System.currentTimeMillis();
        File file_wallpaper = new File(directory, fileName + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file_wallpaper);
            // PNG is lossless, so Android ignores the quality value 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // The scan runs only after the stream is closed, so the scanner sees the complete
            // file.
            notifyMediaScanner(getApplicationContext(), Uri.fromFile(file_wallpaper));
            customToast(getText(R.string.download_complete).toString());
            MyApplication.getInstance().trackEvent("Wallpaper", "saved wallpaper",
                    "saved wallpaper");
        } catch (FileNotFoundException fe) {
            // FileNotFoundException is caught first because it is a subclass of IOException; both
            // branches show the same failure toast.
            Toast errorSave = Toast.makeText(getApplicationContext(),
                    getText(R.string.failed), Toast.LENGTH_SHORT);
            errorSave.setGravity(Gravity.CENTER, 0, 0);
            errorSave.show();
            fe.printStackTrace();
        } catch (IOException io) {
            Toast errorSave = Toast.makeText(getApplicationContext(),
                    getText(R.string.failed), Toast.LENGTH_SHORT);
            errorSave.setGravity(Gravity.CENTER, 0, 0);
            errorSave.show();
        }

    }


}
