/*
 * Base class that the app's Robolectric tests extend. phone runs before every test. Its first call
 * creates the shared storage folder and the image search server and fixes Retrofit's platform;
 * every call points external storage at that folder again. endProcess clears the analytics
 * singleton after each test. Subclasses drive the app with openApp, tap and idle, and read the
 * results through texts, logged, nextStarted and drawScreen.
 */
package com.torrero.loadup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrero.loadup.service.AnalyticsTrackers;
import com.torrero.loadup.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.pixabay.PixabayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test as a fresh start of the app's process on a phone: the external storage stays in
 * one place (as on a phone; Robolectric makes a new one each test), and the statics that a new
 * process would not have are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static File storage;
    /** The image search API's stand-in, one for the JVM: the app reads its address once. */
    protected static PixabayServer server;
    /** The controller of the activity that openApp opened. */
    protected ActivityController<HomeActivity> homeController;

    @Before
    public void phone() throws Exception {
        // storage is null only before the JVM's first test, so the folder, server, address
        // property and Retrofit platform are each set up exactly once.
        if (storage == null) {
            storage = Files.createTempDirectory("sdcard").toFile();
            server = PixabayServer.start(0);
            System.setProperty("pixabay.base_url", server.baseUrl());
            // Retrofit calls back on the main thread only on "Dalvik" (a phone); pick that platform, OkHttp must not see it.
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                // Building a Builder makes Retrofit pick its platform while the VM name reads
                // Dalvik; the finally restores the real name even if that construction throws.
                new retrofit2.Retrofit.Builder();
            } finally {
                System.setProperty("java.vm.name", vm);
            }
        }
        // Done on every call, since the per-test reset would otherwise put external storage
        // somewhere new.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
    }

    @After
    public void endProcess() throws Exception {
        // Reflection sets the private static instance of AnalyticsTrackers to null, so the next
        // test's MyApplication.onCreate starts from the empty state a new process would have.
        Field trackers = AnalyticsTrackers.class.getDeclaredField("instance");
        trackers.setAccessible(true);
        trackers.set(null, null);
    }

    /** Opens the app from the launcher, not for the first time (no Intro). */
    protected HomeActivity openApp() {
        // The package name plus _preferences is the file PreferenceManager uses for default
        // preferences. commit writes synchronously, so HomeActivity sees the flag as soon as it is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences(
                RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
                .edit().putBoolean("pref_previously_started", true).commit();
        // setup takes the activity through create, start, resume and visible; the one-second idle
        // then runs the work HomeActivity posted with delays up to that point.
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(1000);
        return homeController.get();
    }

    protected static void grantCallPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // performClick calls the listener at once; the 300 ms idle lets fragment transactions,
        // dialogs and other posted work finish before the caller checks anything.
        idle(300);
    }

    /** Draws the window as the screen would, which also lays out what draws itself lazily. */
    protected static void drawScreen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already have a nonzero laid-out size, since createBitmap rejects
        // zero dimensions.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Every text shown on the window, in order. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // isShown is false when the view or any ancestor is hidden, so text in hidden parts is
        // skipped; the walk is depth first, which gives tree order.
        if (view.isShown() && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    protected static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the next started intent off the shadow's queue, so each call returns a different
        // intent, and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
