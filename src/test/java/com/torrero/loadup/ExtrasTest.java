/*
 * Tests HomeActivity's smaller features and some core helpers called directly: the help tour,
 * invite sharing and invitation links, the vendor link, analytics logging, and the preview-size
 * and exposure rules of FocusBoxUtils and CameraEngine. It also covers AutoFocusEngine's refocus
 * timer, DatabaseApi's writes and the history comparator. params builds Camera.Parameters that
 * hold only the listed preview sizes. overlayWith and withText find showcase overlays and their
 * buttons by their text.
 */
package com.torrero.loadup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.torrero.loadup.Core.AutoFocusEngine;
import com.torrero.loadup.Core.CameraEngine;
import com.torrero.loadup.Core.ExtraViews.FocusBoxUtils;
import com.torrero.loadup.models.DatabaseApi;
import com.torrero.loadup.models.HistData;
import com.torrero.loadup.models.StatsData;
import com.torrero.loadup.models.UssdData;
import com.torrero.loadup.ui.HomeActivity;
import com.torrero.loadup.util.CustomComparator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExtrasTest extends AppTestBase {

    @Test
    public void helpTourShowsThreeStepsOnEveryTap() {
        HomeActivity home = openApp();
        // Running twice shows that the tour starts over on every tap of help rather than appearing
        // only once.
        for (int run = 0; run < 2; run++) {
            home.findViewById(R.id.help).performClick();
            for (int step : new int[]{R.string.scan_info, R.string.list_ussds, R.string.view_vouchers}) {
                String text = home.getString(step);
                // Each step is absent 200 ms after the click or the previous dismiss and present
                // 60 ms later, so its delay falls between those two times.
                idle(200);
                assertNull(overlayWith(home, text));
                idle(60);
                View dismiss = withText(overlayWith(home, text), home.getString(R.string.got_it));
                dismiss.performClick();
                // Tapping got it removes the overlay at once, without any idling.
                assertNull(overlayWith(home, text));
            }
        }
    }

    @Test
    public void inviteSharesTheLinkOfTheDeviceLanguage() {
        HomeActivity home = openApp();
        Locale saved = Locale.getDefault();
        try {
            // Each row gives a language and the link expected; German has no link of its own and
            // gets the English one.
            String[][] cases = {{"ar", "https://share.example/ar"}, {"fr", "https://share.example/fr"}, {"de", "https://share.example/en"}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0]));
                tap(home, R.id.invite);
                Intent chooser = nextStarted(home);
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // The share intent sits inside the chooser under EXTRA_INTENT; the link goes both
                // in sms_body and in EXTRA_TEXT.
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(c[1], send.getStringExtra("sms_body"));
                assertEquals("a mail app gets the link too", c[1], send.getStringExtra(Intent.EXTRA_TEXT));
            }
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void invitationLinkDialsAndInviteFailuresShowToasts() {
        // Writes the same preferences file that openApp writes. With the flag set, Intro is not
        // started, so the only intent started is the dial.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_previously_started", true).commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/?v_code=482391027765"));
        HomeActivity bare = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        // Without a stored Airtime row, the v_code in the link leads to nothing.
        assertNull("no Airtime code: nothing is dialled", nextStarted(bare));

        new DatabaseApi().addUssd("*126*", "Airtime", "true");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        Intent dial = nextStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The voucher is appended to the Airtime code and a # closes it, which the URI shows
        // encoded as %23.
        assertEquals("tel:*126*482391027765%23", dial.getData().toString());

        home.onConnectionFailed(new ConnectionResult(7));
        assertEquals(home.getString(R.string.google_play_services_error), ShadowToast.getTextOfLatestToast());

        home.onInviteClicked();
        ShadowActivity.IntentForResult invite = shadowOf(home).getNextStartedActivityForResult();
        // Reset first, so the null check after the OK result proves that result showed no toast at
        // all.
        ShadowToast.reset();
        shadowOf(home).receiveResult(invite.intent, Activity.RESULT_OK, null);
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(home).receiveResult(invite.intent, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.send_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vendorLinkOpensTheSiteAndLogsIt() {
        HomeActivity home = openApp();
        withText(home.getWindow().getDecorView(), home.getString(R.string.powered_by)).performClick();
        Intent web = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://vendor.example", web.getDataString());
        // One tap is logged through both analytics paths, under the GAv4 and FA log tags.
        assertTrue(logged("GAv4", "event: External link / visit Vendor / open vendor"));
        assertTrue(logged("FA", "event: clicked_VENDOR"));
    }

    @Test
    public void homeSendsScreenViewsAndEventsToBothAnalytics() {
        HomeActivity home = openApp();
        assertTrue(logged("GAv4", "screenview: Home Fragment"));
        assertTrue(logged("FA", "event: On_Home_Fragment {item_name=HomeFragment}"));
        assertFalse(logged("GAv4", "cannot read tracker settings"));
        tap(home, R.id.ussd);
        assertTrue(logged("GAv4", "event: usability / open my codes / open my codes"));
    }

    /**
     * With a 1920x1080 screen the target aspect is about 1.78: 800x600 is 1.33 while 640x360
     * matches, and 1280x720 would also match but lies outside the size range. For a 640x480
     * screen, the listed 480x640 counts as the exact size.
     */
    @Test
    public void focusBoxPreviewSizeRules() {
        // exact screen size listed in portrait: returned as listed
        assertEquals(new Point(480, 640), FocusBoxUtils.findBestPreviewSizeValue(params(800, 600, 480, 640), new Point(640, 480)));
        // closest aspect within 400x376 .. 800x600 pixels; 1280x720 is out of range
        assertEquals(new Point(640, 360), FocusBoxUtils.findBestPreviewSizeValue(params(1280, 720, 800, 600, 640, 360), new Point(1920, 1080)));
        // nothing in range: the current preview size
        Camera.Parameters none = params(1280, 960, 320, 240);
        // 1280x960 is above the 800x600 limit and 320x240 is below 400x376, so nothing qualifies
        // and the size set here comes back.
        none.setPreviewSize(176, 144);
        assertEquals(new Point(176, 144), FocusBoxUtils.findBestPreviewSizeValue(none, new Point(1920, 1080)));
    }

    /**
     * With a 1280x720 screen (aspect 1.78), 1280x768 (1.67, off by 0.11) and 1920x1080 (1.78)
     * qualify while 2560x1920 (1.33) does not, and 1920x1080 wins as the larger.
     */
    @Test
    public void cameraEnginePreviewSizeAndExposureRules() {
        // exact match wins over a larger one
        assertEquals(new Point(720, 1280), CameraEngine.findBestPreviewSizeValue(params(1920, 1080, 720, 1280), new Point(1280, 720)));
        // else the largest within 0.15 of the screen's aspect ratio, at least 480x320
        assertEquals(new Point(1920, 1080), CameraEngine.findBestPreviewSizeValue(params(1280, 768, 2560, 1920, 1920, 1080), new Point(1280, 720)));
        // 2560x1920 misses the aspect and 320x180 is smaller than 480x320, so the preview size set
        // next, 640x480, is returned.
        Camera.Parameters none = params(2560, 1920, 320, 180);
        none.setPreviewSize(640, 480);
        assertEquals(new Point(640, 480), CameraEngine.findBestPreviewSizeValue(none, new Point(1280, 720)));

        Camera.Parameters p = params();
        // Camera.Parameters reads these keys for the compensation range and step; with a 0.5 step,
        // the range -4..4 spans -2 to +2 EV.
        p.set("min-exposure-compensation", "-4");
        p.set("max-exposure-compensation", "4");
        p.set("exposure-compensation-step", "0.5");
        CameraEngine.setBestExposure(p, false);
        // Index 4 is the top of the range, +2 EV at this step; with true the index returns to 0,
        // meaning no compensation.
        assertEquals(4, p.getExposureCompensation());
        CameraEngine.setBestExposure(p, true);
        assertEquals(0, p.getExposureCompensation());
    }

    @Test
    public void autoFocusEngineRefocusesEveryTwoSecondsUntilStopped() throws Exception {
        // Uses real sleeps rather than looper idling, so the two-second delay is measured in
        // wall-clock time.
        Camera camera = Camera.open();
        AutoFocusEngine engine = AutoFocusEngine.New(camera);
        engine.start();
        // Completing the first focus clears the shadow's pending request, so from here on
        // hasRequestedAutoFocus becomes true only when the engine asks again.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Thread.sleep(1800);
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        // Polls at most 60 times 50 ms, three more seconds, leaving room for timing jitter past
        // the two-second mark.
        for (int i = 0; i < 60 && !shadowOf(camera).hasRequestedAutoFocus(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        engine.stop();
        engine.onAutoFocus(true, camera);
        Thread.sleep(2300);
        assertFalse("a focus that completes after stop starts no new round", shadowOf(camera).hasRequestedAutoFocus());
        engine.start();
        // start asks for focus right away, without waiting the two seconds.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        engine.stop();
    }

    @Test
    public void databaseApiKeepsTheFirstTwoCodesAndSaves() {
        // Sugar numbers rows from 1 in each test's new database, so ids 1 to 3 are the three codes
        // just added; deleting all three leaves two rows, and only id 3 is gone.
        DatabaseApi db = new DatabaseApi();
        db.addUssd("*126*", "Airtime", "true");
        db.addUssd("*124#", "Balance", "false");
        db.addUssd("*100#", "Data", "false");
        for (int id = 1; id <= 3; id++) {
            db.deleteUssdData(id);
        }
        assertEquals(2, UssdData.count(UssdData.class));
        assertNull(UssdData.findById(UssdData.class, 3));

        db.addStats("scans", "3");
        assertEquals(1, StatsData.count(StatsData.class));
        db.addToWallet("1234567890", "new");
        db.updateWalletData(1, "used");
        assertEquals("used", db.getWalletData(1).getStatus());
    }

    @Test
    public void historyComparatorPutsTheEarlierDateFirst() {
        List<HistData> history = new ArrayList<>(Arrays.asList(new HistData("2", "2020-01-02"), new HistData("1", "2020-01-01")));
        Collections.sort(history, new CustomComparator());
        assertEquals("1", history.get(0).getCode());
    }

    private static Camera.Parameters params(int... sizes) {
        Camera.Parameters p = Camera.open().getParameters();
        ShadowCamera.ShadowParameters shadow = shadowOf(p);
        // initSupportedPreviewSizes starts with an empty list, so only the sizes passed here are
        // offered. They come as width-height pairs, so an odd count throws.
        shadow.initSupportedPreviewSizes();
        for (int i = 0; i < sizes.length; i += 2) {
            shadow.addSupportedPreviewSize(sizes[i], sizes[i + 1]);
        }
        return p;
    }

    private static View overlayWith(Activity activity, String text) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            // Only direct children of the decor view are checked, and texts counts only shown
            // TextViews, so an overlay that exists but is hidden does not match.
            if (child instanceof MaterialShowcaseView && texts(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // Searches depth first and ignores visibility, unlike texts. It returns null when nothing
        // matches, so a missing button fails the test with a NullPointerException at the click.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
