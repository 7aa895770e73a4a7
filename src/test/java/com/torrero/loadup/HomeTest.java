/*
 * Tests the app's first start. Built without the previously-started flag, HomeActivity shows
 * HomeFragment with all ten buttons, logs under the Ads and FCM tags, shows the recharge tip and
 * starts Intro.
 */
package com.torrero.loadup;

import android.content.Intent;
import android.view.View;

import com.torrero.loadup.ui.HomeActivity;
import com.torrero.loadup.ui.HomeFragment;
import com.torrero.loadup.ui.Intro;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

    @Test
    public void firstStartShowsHomeTipAndIntro() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(1000);

        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_holder) instanceof HomeFragment);
        List<String> shown = texts(home.findViewById(R.id.home_holder));
        for (int id : new int[]{R.string.recharge_btn, R.string.save_btn, R.string.ussd_btn, R.string.wallet_btn, R.string.balance_btn,
                R.string.history_btn, R.string.help_btn, R.string.invite_btn, R.string.about_btn, R.string.wallpaper_btn}) {
            assertTrue(shown.contains(home.getString(id)));
        }
        assertTrue(logged("Ads", "banner loaded"));
        assertTrue(logged("FCM", "global"));
        assertTrue(texts(home.getWindow().getDecorView()).contains(home.getString(R.string.recharge_info)));

        // nextStarted takes the Intro intent off this activity's queue, so the null check below
        // concerns only the second activity.
        Intent intro = nextStarted(home);
        assertEquals(Intro.class.getName(), intro.getComponent().getClassName());

        // The flag stored by the first start persists, so a second HomeActivity starts neither
        // Intro nor the recharge tip.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(1000);
        assertEquals(null, nextStarted(again));
        assertTrue(!texts(again.getWindow().getDecorView()).contains(home.getString(R.string.recharge_info)));
    }
}
