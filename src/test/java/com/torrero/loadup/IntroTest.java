/*
 * Walks Intro's pager with the next and done buttons. Slide 1 holds the Airtime and Balance
 * fields, leaving slide 2 brings the permission request, and slide 3 ends with done. The test
 * checks how invalid codes are refused, the stored rows, the permission list, and that a second
 * run adds no rows.
 */
package com.torrero.loadup;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.torrero.loadup.models.UssdData;
import com.torrero.loadup.ui.Intro;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends AppTestBase {
    /**
     * The toast the setup slide shows while either code is refused; its text contains a real line
     * break.
     */
    private static final String REQUIRED = "Airtime code and \n Balance code required";

    @Test
    public void setupSlideNeedsBothCodesStoresThemOnceThenPermissionsAndDone() {
        Intro intro = toSetupSlide();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        EditText airtime = intro.findViewById(R.id.setup_airtime);
        EditText balance = intro.findViewById(R.id.setup_balance);

        // An Airtime code of just 12 is refused: the pager stays on slide 1 and the error goes on
        // the Airtime field.
        airtime.setText("12");
        balance.setText("*124#");
        tap(intro, R.id.next);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(airtime.getError());
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());

        airtime.setText("*126*");
        // Spaces alone count as empty, so this time the Balance field gets the error.
        balance.setText("   ");
        ShadowToast.reset();
        tap(intro, R.id.next);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(balance.getError());
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Back is sent as a down and up pair; on slide 1 with a refused code, it shows the same
        // toast and leaves Intro open.
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(300);
        assertEquals(REQUIRED, ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());

        balance.setText("*124#");
        tap(intro, R.id.next);
        assertEquals(2, pager.getCurrentItem());
        UssdData a = UssdData.find(UssdData.class, "name = ?", "Airtime").get(0);
        UssdData b = UssdData.find(UssdData.class, "name = ?", "Balance").get(0);
        assertEquals("*126*/true", a.getCode() + "/" + a.getWithCam());
        assertEquals("*124#/false", b.getCode() + "/" + b.getWithCam());

        // Leaving the permissions slide asks for the three permissions, then the guide follows
        tap(intro, R.id.next);
        PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // 0 is PERMISSION_GRANTED, so all three permissions are granted and the pager moves on to
        // the guide.
        intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        idle(300);
        assertEquals(3, pager.getCurrentItem());
        tap(intro, R.id.done);
        assertTrue(intro.isFinishing());

        // A second pass with both rows stored adds nothing
        Intro again = toSetupSlide();
        ((EditText) again.findViewById(R.id.setup_airtime)).setText("*555*");
        ((EditText) again.findViewById(R.id.setup_balance)).setText("*556#");
        // The pager still advances, yet the count stays at 2: these new codes add no rows while
        // the rows already exist.
        tap(again, R.id.next);
        assertEquals(2, ((ViewPager) again.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(2, UssdData.count(UssdData.class));
    }

    private Intro toSetupSlide() {
        // Intro opens on slide 0; after half a second, one tap of next reaches the setup slide.
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        idle(500);
        tap(intro, R.id.next);
        assertEquals(1, ((ViewPager) intro.findViewById(R.id.view_pager)).getCurrentItem());
        return intro;
    }
}
