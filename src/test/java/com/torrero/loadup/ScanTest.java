package com.torrero.loadup;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.torrero.loadup.Core.ExtraViews.FocusBoxView;
import com.torrero.loadup.models.DatabaseApi;
import com.torrero.loadup.models.HistData;
import com.torrero.loadup.models.WalletData;
import com.torrero.loadup.ui.HomeActivity;
import com.torrero.loadup.ui.ScanFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {
    private static final String VOUCHER = "482391027765";
    private final DatabaseApi database = new DatabaseApi();

    @Test
    public void scanToRechargeShowsStatusThenDialsAirtimeWithVoucher() throws Exception {
        for (int i = 0; i < 10; i++) {
            database.addHistData("old" + i, "01-Jan-2020 10:0" + i);
        }
        grantCallPhone();
        HomeActivity home = openApp();

        Camera camera = openScan(home, R.id.recharge_btn);
        read(home, camera, frame(VOUCHER));
        assertNull("no Airtime code: nothing is dialled", nextStarted(home));
        assertEquals(10, database.getHistData().size());

        home.onBackPressed();
        idle(300);
        database.addUssd("*126*", "Airtime", "true");
        camera = openScan(home, R.id.recharge_btn);
        read(home, camera, new byte[640 * 480 * 3 / 2]);
        assertEquals(home.getString(R.string.scan_status), detected(home));
        shadowOf(camera).invokePreviewCallback(frame("short_frame.nv21"));
        assertEquals("read off the main thread", home.getString(R.string.scan_status), detected(home));
        read(home, camera, frame(VOUCHER));
        assertEquals("a frame that comes while one is read is skipped", home.getString(R.string.scanning), detected(home));
        assertFalse(shadowOf(camera).isReleased());

        read(home, camera, frame(VOUCHER));
        assertEquals(VOUCHER, detected(home));
        assertTrue(shadowOf(camera).isReleased());
        Intent call = nextStarted(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*126*" + VOUCHER + "%23", call.getDataString());
        List<HistData> history = database.getHistData();
        assertEquals(10, history.size());
        assertEquals("old1", history.get(0).getCode());
        assertEquals(VOUCHER, history.get(9).getCode());
        assertTrue(logged("Ads", "interstitial shown"));
    }

    @Test
    public void scanWithChosenCodeDialsThatCode() throws Exception {
        database.addUssd("*555*", "Promo", "true");
        grantCallPhone();
        HomeActivity home = openApp();
        tap(home, R.id.ussd);
        drawScreen(home);
        RecyclerView codes = home.findViewById(R.id.recycler_ussd);
        codes.getChildAt(0).findViewById(R.id.ussd_card_view).performClick();
        idle(300);

        read(home, startCamera(home), frame(VOUCHER));
        assertEquals("tel:*555*" + VOUCHER + "%23", nextStarted(home).getDataString());
    }

    @Test
    public void scanToSaveKeepsVoucherInWallet() throws Exception {
        HomeActivity home = openApp();
        Camera camera = openScan(home, R.id.save);
        read(home, camera, frame(VOUCHER));
        idle(500);

        List<WalletData> wallet = database.getWalletData();
        assertEquals(1, wallet.size());
        assertEquals(VOUCHER, wallet.get(0).getCode());
        assertTrue(wallet.get(0).getStatus().matches("\\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d"));
        assertTrue(texts(home.getWindow().getDecorView()).contains("Voucher saved to wallet"));
        assertNull(nextStarted(home));
    }

    @Test
    public void scanScreenControlsTorchFocusBoxAndRefocus() throws Exception {
        HomeActivity home = openApp();
        Camera camera = openScan(home, R.id.recharge_btn);

        tap(home, R.id.shutter_button);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        tap(home, R.id.shutter_button);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
        tap(home, R.id.shutter_button);
        assertEquals("FlashLight is not supported on\nyour device ", ShadowToast.getTextOfLatestToast());

        Rect box = new Rect(FocusBoxView.getBox());
        FocusBoxView view = home.findViewById(R.id.focus_box);
        int y = box.centerY();
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, box.right}, {MotionEvent.ACTION_MOVE, box.right},
                {MotionEvent.ACTION_MOVE, box.right + 10}, {MotionEvent.ACTION_UP, box.right + 10}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], move[1], y, 0));
        }
        assertEquals(box.width() + 20, FocusBoxView.getBox().width());
        assertEquals(box.centerX(), FocusBoxView.getBox().centerX(), 1);

        camera.cancelAutoFocus();
        idle(3000);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        // Leaving the app and coming back: the camera starts again once the surface is back.
        homeController.pause().stop().restart().resume();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(shadowOf(startCamera(home)).isReleased());

        Object scan = home.getSupportFragmentManager().findFragmentByTag("scan");
        home.onBackPressed();
        idle(300);
        Field handler = ScanFragment.class.getDeclaredField("handler");
        handler.setAccessible(true);
        assertFalse("no refocus after the screen closed", ((Handler) handler.get(scan)).hasMessages(0));
    }

    @Test
    public void rateDialogAfterFifteenScans() throws Exception {
        HomeActivity home = openApp();
        home.getSharedPreferences((String) null, 0).edit().putInt("count", 14).commit();
        Camera camera = openScan(home, R.id.save);
        read(home, camera, frame(VOUCHER));
        idle(300);

        assertNotNull(home.getFragmentManager().findFragmentByTag("custom-dialog"));
        assertEquals(-100, home.getSharedPreferences((String) null, 0).getInt("count", 0));
    }

    /** Opens the scan screen with a home button; the phone creates the preview surface and draws. */
    private Camera openScan(HomeActivity home, int button) throws Exception {
        tap(home, button);
        return startCamera(home);
    }

    private static Camera startCamera(HomeActivity home) throws Exception {
        SurfaceView surface = home.findViewById(R.id.camera_frame);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        drawScreen(home);
        return camera(home);
    }

    /** The camera that the scan screen's engine opened. */
    private static Camera camera(HomeActivity home) throws Exception {
        Object scan = home.getSupportFragmentManager().findFragmentByTag("scan");
        Field engine = ScanFragment.class.getDeclaredField("cameraEngine");
        engine.setAccessible(true);
        Object cameraEngine = engine.get(scan);
        Field camera = cameraEngine.getClass().getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(cameraEngine);
    }

    /** Hands the camera a preview frame and waits (at most ~5 s) for its reading to reach the screen. */
    private static void read(HomeActivity home, Camera camera, byte[] frame) throws Exception {
        shadowOf(camera).invokePreviewCallback(frame);
        Field reading = ScanFragment.class.getDeclaredField("reading");
        reading.setAccessible(true);
        Object scan = home.getSupportFragmentManager().findFragmentByTag("scan");
        for (int i = 0; i < 500 && reading.getBoolean(scan); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    private static String detected(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.voucher_detected)).getText().toString();
    }

    /** A 640x480 NV21 preview frame: the voucher's digits, or the test data file given. */
    private static byte[] frame(String name) throws IOException {
        String file = name.equals(VOUCHER) ? "voucher_frame.nv21" : name;
        try (InputStream in = ScanTest.class.getResourceAsStream("/" + file)) {
            return in.readAllBytes();
        }
    }
}
