/*
 * Tests the list screens opened from Home: My codes, the wallet, balance, history and About, plus
 * going back. openWithCodes stores the Airtime and Balance rows as setup would. list and shown
 * draw the screen first so the RecyclerView has laid out its rows. dialog, answer and editFirst
 * drive the latest AlertDialog.
 */
package com.torrero.loadup;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.torrero.loadup.controller.Cadapter;
import com.torrero.loadup.models.DatabaseApi;
import com.torrero.loadup.models.HistData;
import com.torrero.loadup.models.UssdData;
import com.torrero.loadup.models.WalletData;
import com.torrero.loadup.ui.HomeActivity;
import com.torrero.loadup.ui.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ListsTest extends AppTestBase {

    /** Opens the app with the rows the setup slide stores. */
    private HomeActivity openWithCodes() {
        new DatabaseApi().addUssd("*126*", "Airtime", "true");
        new DatabaseApi().addUssd("*124#", "Balance", "false");
        return openApp();
    }

    private static RecyclerView list(HomeActivity home, int id) {
        // Rows exist only after layout, so the idle and the draw must come before getChildAt can
        // find them.
        idle(300);
        drawScreen(home);
        return (RecyclerView) home.findViewById(id);
    }

    private static AlertDialog dialog() {
        // Returns the newest dialog Robolectric has seen, so it must be read after the action that
        // shows it.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        idle(300);
    }

    /** Edits the first row's code through its edit icon; gives the dialog's name field. */
    private static EditText editFirst(RecyclerView codes, String code) {
        // Row 0 is Airtime in every test here, because it is the first row stored.
        codes.getChildAt(0).findViewById(R.id.ussd_card_edit).performClick();
        idle(300);
        EditText name = dialog().findViewById(R.id.edit_codename);
        ((EditText) dialog().findViewById(R.id.edit_codenum)).setText(code);
        answer(DialogInterface.BUTTON_POSITIVE);
        return name;
    }

    private static List<String> shown(HomeActivity home) {
        drawScreen(home);
        return texts(home.findViewById(R.id.home_holder));
    }

    @Test
    public void myCodesListAddAndTap() {
        // Granted before opening so that dialling can use ACTION_CALL, as the checks below expect.
        grantCallPhone();
        HomeActivity home = openWithCodes();
        tap(home, R.id.ussd);
        RecyclerView codes = list(home, R.id.recycler_ussd);
        assertTrue(shown(home).containsAll(asList("Airtime", "*126*", "Balance", "*124#")));

        tap(home, R.id.fab);
        EditText name = dialog().findViewById(R.id.edit_codename);
        // A name made only of spaces is refused: the field gets an error and no row is added, so
        // the count stays at 2.
        name.setText("  ");
        ((EditText) dialog().findViewById(R.id.edit_codenum)).setText("*100#");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(name.getError());
        assertEquals(2, UssdData.count(UssdData.class));

        tap(home, R.id.fab);
        ((EditText) dialog().findViewById(R.id.edit_codename)).setText("Data");
        ((EditText) dialog().findViewById(R.id.edit_codenum)).setText("*100#");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("*100#", UssdData.find(UssdData.class, "name = ?", "Data").get(0).getCode());
        assertTrue(shown(home).contains("Data"));

        // Balance is stored without camera use, so tapping its row calls its code directly, with #
        // encoded as %23.
        codes.getChildAt(1).performClick();
        Intent call = nextStarted(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*124%23", call.getDataString());

        // Airtime is stored with withCam true, so its tap opens the scan fragment instead, passing
        // load_code and the code in the arguments.
        codes.getChildAt(0).performClick();
        idle(300);
        Fragment scan = home.getSupportFragmentManager().findFragmentByTag("scan");
        assertEquals("load_code", scan.getArguments().getString("TAG"));
        assertEquals("*126*", scan.getArguments().getString("CODE"));
    }

    @Test
    public void myCodesDeleteAndEdit() {
        grantCallPhone();
        HomeActivity home = openWithCodes();
        new DatabaseApi().addUssd("*100#", "Data", "false");
        new DatabaseApi().addUssd("*200#", "Promo", "false");
        tap(home, R.id.ussd);
        RecyclerView codes = list(home, R.id.recycler_ussd);

        // Airtime cannot be deleted: the long press only shows a toast, and all four rows stay.
        codes.getChildAt(0).performLongClick();
        idle(300);
        assertEquals("You can not delete Airtime", ShadowToast.getTextOfLatestToast());
        assertEquals(4, UssdData.count(UssdData.class));

        // Captured before the delete; once Data at position 2 is gone, this view holds Promo at
        // position 2, and tapping it must still dial Promo's own code.
        View promoRow = codes.getChildAt(3);
        codes.getChildAt(2).performLongClick();
        idle(300);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, UssdData.count(UssdData.class));
        promoRow.performClick();
        assertEquals("a row below a deleted one dials its own code", "tel:*200%23", nextStarted(home).getDataString());
        assertTrue(!shown(home).contains("Data"));

        ((Cadapter) codes.getAdapter()).updateItem(2, new UssdData("*201#", "Promo", "false"));
        // updateItem at position 2, now Promo, changed that row instead of adding one: one Promo
        // row remains, with the new code.
        List<UssdData> promo = UssdData.find(UssdData.class, "name = ?", "Promo");
        assertEquals(1, promo.size());
        assertEquals("*201#", promo.get(0).getCode());

        // The name field's key listener is null, so the name cannot be typed over while the code
        // changes; withCam stays true.
        assertNull(editFirst(codes, "*127*").getKeyListener());
        UssdData airtime = UssdData.find(UssdData.class, "name = ?", "Airtime").get(0);
        assertEquals("*127*", airtime.getCode());
        assertEquals("true", airtime.getWithCam());
        assertTrue(shown(home).contains("*127*"));
        // A second edit of the same row is stored too.
        editFirst(codes, "*128*");
        assertEquals("*128*", UssdData.find(UssdData.class, "name = ?", "Airtime").get(0).getCode());
    }

    @Test
    public void walletRechargeShareAndDelete() {
        grantCallPhone();
        new DatabaseApi().addToWallet("1234567890", "2024-01-01");
        new DatabaseApi().addToWallet("5555555555", "2024-01-02");
        HomeActivity home = openWithCodes();
        tap(home, R.id.wallet);
        RecyclerView vouchers = list(home, R.id.recycler_wallet);
        assertTrue(shown(home).containsAll(asList("1234567890", "2024-01-01")));

        vouchers.getChildAt(0).performClick();
        idle(300);
        // A voucher tap only opens a confirm dialog; the call waits for the positive button.
        assertNull(nextStarted(home));
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent call = nextStarted(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call joins the Airtime code, the voucher and a closing # encoded as %23.
        assertEquals("tel:*126*1234567890%23", call.getDataString());

        vouchers.getChildAt(0).findViewById(R.id.wallet_icon).performClick();
        Intent share = nextStarted(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the invitation link with the voucher as v_code, the same form
        // HomeActivity reads when it is opened from a link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("app.example/?v_code=1234567890&"));

        // Kept so the remaining voucher can be tapped after row 0 is deleted; it must still dial
        // its own number.
        View later = vouchers.getChildAt(1);
        vouchers.getChildAt(0).performLongClick();
        idle(300);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, WalletData.count(WalletData.class));
        later.performClick();
        idle(300);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("tel:*126*5555555555%23", nextStarted(home).getDataString());
        assertTrue(!shown(home).contains("1234567890"));
    }

    @Test
    public void balanceDialsBalanceCodeOrAsksForIt() {
        grantCallPhone();
        // No codes are stored yet, so Balance shows a toast instead of dialling.
        HomeActivity bare = openApp();
        tap(bare, R.id.balance);
        assertNull(nextStarted(bare));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("click on my codes to add it"));

        // openWithCodes builds a second HomeActivity, this time with the Balance row, and
        // homeController now points to it.
        HomeActivity home = openWithCodes();
        tap(home, R.id.balance);
        Intent call = nextStarted(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:*124%23", call.getDataString());
    }

    @Test
    public void historyNewestFirstAndRemove() {
        new DatabaseApi().addHistData("111", "day 1");
        new DatabaseApi().addHistData("222", "day 2");
        HomeActivity home = openApp();
        tap(home, R.id.history);
        RecyclerView entries = list(home, R.id.recycler_history);
        // The entries, added as day 1 and then day 2, appear newest first.
        assertEquals(asList("222", "day 2", "111", "day 1"), shown(home));

        Fragment history = home.getSupportFragmentManager().findFragmentByTag("hist");
        // Detaching and attaching destroys and rebuilds the fragment's view, which checks that the
        // list is filled again in the same order.
        home.getSupportFragmentManager().beginTransaction().detach(history).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(history).commitNow();
        entries = list(home, R.id.recycler_history);
        assertEquals("view created again", asList("222", "day 2", "111", "day 1"), shown(home));

        View icon = entries.getChildAt(0).findViewById(R.id.history_icon);
        // Two quick taps on the same icon remove only one entry: after the idle, the other entry
        // remains and the count is 1.
        icon.performClick();
        icon.performClick();
        idle(300);
        assertEquals(asList("111", "day 1"), shown(home));
        assertEquals("111", HistData.listAll(HistData.class).get(0).getCode());
        assertEquals(1, HistData.count(HistData.class));
    }

    @Test
    public void aboutScreen() {
        HomeActivity home = openApp();
        tap(home, R.id.about);
        assertTrue(shown(home).contains(home.getString(R.string.about_text)));

        // recreate runs the activity through a configuration change and returns the new instance,
        // on which About must still be shown.
        home = homeController.recreate().get();
        idle(300);
        assertTrue("kept on recreation", shown(home).contains(home.getString(R.string.about_text)));
    }

    @Test
    public void backReturnsHomeThenCloses() {
        HomeActivity home = openApp();
        // Each button puts another fragment in place of HomeFragment in home_holder, and one back
        // press brings HomeFragment back without finishing the activity.
        for (int button : new int[]{R.id.about, R.id.wallet, R.id.ussd, R.id.history, R.id.recharge_btn}) {
            tap(home, button);
            assertTrue(!(home.getSupportFragmentManager().findFragmentById(R.id.home_holder) instanceof HomeFragment));
            home.onBackPressed();
            idle(300);
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_holder) instanceof HomeFragment);
            assertTrue(!home.isFinishing());
        }
        // Pressing back on the Home screen itself finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
