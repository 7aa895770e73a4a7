/*
 * Hosts the app's screens as fragments swapped into R.id.home_holder, each under a fixed tag, and
 * provides the actions those fragments call: dialling USSD codes, showing ads, sending invites and
 * opening the rating dialog. onCreate sets up the invite client, the banner and interstitial ads
 * and the messaging topic, then shows the home fragment only on a fresh start. Screen switches are
 * not put on the back stack, so onBackPressed looks up the tagged fragments itself and returns to
 * home from any visible one. onResume launches the intro once, on first run.
 */
package com.torrero.loadup.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.androidsx.rateme.OnRatingListener;
import com.androidsx.rateme.RateMeDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torrero.loadup.MyApplication;
import com.torrero.loadup.R;
import com.torrero.loadup.models.UssdData;

import java.util.List;

/**
 * Implements the connection-failure listener because enableAutoManage below is given this activity
 * as that listener.
 */
public class HomeActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String logTag = HomeActivity.class.getSimpleName();
    private AdView bannerAd;
    /**
     * Built with enableAutoManage, so its connection follows this activity's lifecycle and
     * connection failures arrive in onConnectionFailed.
     */
    private GoogleApiClient apiClient;
    private BroadcastReceiver receiver;
    /**
     * Loaded once in onCreate; showFullAd displays it only when loading has finished.
     */
    InterstitialAd interstitialAd;
    private FirebaseAnalytics firebaseAnalytics;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(AppInvite.API)
                .enableAutoManage(this, this)
                .build();

        bannerAd = findViewById(R.id.adView_banner);
        bannerAd.loadAd(new AdRequest.Builder().build());
        // Subscribe to the global messaging topic
        // Runs on every onCreate. Messages for the topic are handled by
        // MyFirebaseMessagingService.
        FirebaseMessaging.getInstance().subscribeToTopic("global");


        boolean autoLaunch = true;
        // Looks up an invitation that opened the app; handleInvitation then acts on the result.
        AppInvite.AppInviteApi.getInvitation(apiClient, this, autoLaunch)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(AppInviteInvitationResult result) {
                                handleInvitation(result);
                            }

                            public void handleInvitation(AppInviteInvitationResult result) {
                                // Results without a success status are ignored.
                                if (result.getStatus().isSuccess()) {
                                    // Extract invite
                                    Intent intent = result.getInvitationIntent();
                                    String deepLink = AppInviteReferral.getDeepLink(intent);
                                    // The invitation id is read and discarded.
                                    AppInviteReferral.getInvitationId(intent);
                                    // Handle referral: dial the airtime code with the digits of the link
                                    if (deepLink.matches(".*\\d.*")) {
                                        // Keeps only the digits, in order: a link ending in
                                        // "load/12-34" yields "1234", which is then dialled after
                                        // the stored airtime code.
                                        String sendCode = deepLink.replaceAll("[^0-9]", "");

                                        // Needs at least one stored USSD row named exactly
                                        // "Airtime"; without one nothing is dialled. The first
                                        // match supplies the code.
                                        List<UssdData> airTime = UssdData.find(UssdData.class, "name = ?", "Airtime");
                                        if (airTime.isEmpty())
                                            return;
                                        String ussd = airTime.get(0).getCode();

                                        // sendCode holds only digits here. dial opens the dialer
                                        // rather than placing a call, so the user confirms.
                                        dial(ussd, sendCode.trim());
                                    }
                                }
                            }
                        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        interstitialAd.loadAd(new AdRequest.Builder().build());


        // The listener does nothing on load; showFullAd checks isLoaded instead.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
        });


        // On recreation the fragment manager brings back the screen that was showing.
        if (savedInstanceState == null)
            showHome();
    }

    // Show interstitial ad
    public void showFullAd() {
        // If the ad has not finished loading, the call does nothing.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Replaces whatever fragment is in home_holder with a new HomeFragment tagged "home". Without
     * addToBackStack, the old fragment is dropped rather than stacked.
     */
    public void showHome() {
        HomeFragment homeFragment = new HomeFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.home_holder, homeFragment, "home");
        fragmentTransaction.commit();
    }

    /**
     * Opens ScanFragment in "load" mode. All three scan variants share the "scan" tag, so
     * onBackPressed finds whichever one is showing.
     */
    public void showCamTopup() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "load");
        ScanFragment camFragment = new ScanFragment();
        camFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.home_holder, camFragment, "scan");
        fragmentTransaction.commit();
    }
    /**
     * Same as above in "load_code" mode, also passing the code under the "CODE" argument key.
     */
    public void showCamTopup(String code) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "load_code");
        bundle.putString("CODE", code);
        ScanFragment camFragment = new ScanFragment();
        camFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.home_holder, camFragment, "scan");
        fragmentTransaction.commit();
    }

    /**
     * Opens ScanFragment in "save" mode.
     */
    public void showCamSave() {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "save");
        ScanFragment camFragment = new ScanFragment();
        camFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.home_holder, camFragment, "scan");
        fragmentTransaction.commit();
    }

    public void showUssd() {
        UssdFragment ussd = new UssdFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.home_holder, ussd, "ussd");
        fragmentTransaction.commit();
    }

    public void showWallet() {
        WalletFragment walletManual = new WalletFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.home_holder, walletManual, "wallet");
        fragmentTransaction.commit();
    }

    public void showHistory() {
        HistoryFragment history = new HistoryFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.home_holder, history, "hist");
        fragmentTransaction.commit();
    }

    public void showAbout() {
        AboutFragment abt = new AboutFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.home_holder, abt, "abt");
        fragmentTransaction.commit();
    }


    /**
     * The home fragment is not checked. Back on home falls through to the default handling, which
     * with no back stack entries closes the activity.
     */
    @Override
    public void onBackPressed() {
        ScanFragment scan = (ScanFragment) getSupportFragmentManager()
                .findFragmentByTag("scan");
        UssdFragment ussd = (UssdFragment) getSupportFragmentManager()
                .findFragmentByTag("ussd");
        WalletFragment wallet = (WalletFragment) getSupportFragmentManager()
                .findFragmentByTag("wallet");
        HistoryFragment hist = (HistoryFragment) getSupportFragmentManager()
                .findFragmentByTag("hist");

        AboutFragment abt = (AboutFragment) getSupportFragmentManager()
                .findFragmentByTag("abt");

        // replace leaves one fragment in home_holder at a time, so at most one of these tests
        // passes, and each one leads back to home.
        if (scan != null && scan.isVisible()) {
            showHome();
        } else if (ussd != null && ussd.isVisible()) {
            showHome();
        } else if (wallet != null && wallet.isVisible()) {
            showHome();
        } else if (hist != null && hist.isVisible()) {
            showHome();
        } else if (abt != null && abt.isVisible()) {
            showHome();
        } else {
            super.onBackPressed();
        }
    }

//    Shared preferences
//
    /*
     If this is the first time the app is run, launch the Intro activity
     and record a boolean value indicating that your app has been launched before.
    */

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The flag is absent on first launch, so the default false starts the intro. Once the flag
        // is stored, later resumes skip this block.
        if (!mPrefs.getBoolean(getString(R.string.pref_previously_started), false)) {
            SharedPreferences.Editor edit = mPrefs.edit();
            edit.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
            // commit writes synchronously, so the flag is stored before the intro activity starts.
            edit.commit();
            showIntro();

        }
        // The banner follows the activity: it is resumed here, paused in onPause and destroyed in
        // onDestroy.
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    public void showIntro() {
        startActivity(new Intent(getApplicationContext(), Intro.class));
    }

//    Auto-invite service

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Reached through enableAutoManage when the invite client cannot connect.
        showToast(getString(R.string.google_play_services_error));
    }

    public void onInviteClicked() {
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .setCustomImage(Uri.parse(getString(R.string.invitation_custom_image)))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        // Request code 0 is the one onActivityResult checks.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // Any result other than OK, including the user backing out, shows the send-failed
            // toast.
            if (resultCode != RESULT_OK) {
                showToast(getString(R.string.send_failed));
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    // Dials the given USSD code, optionally followed by the voucher number and "#"
    public void call(String ussdCode, String sendCode, boolean withCam) {
        // Uri.encode leaves digits and "*" alone but turns "#" into "%23", which a tel URI needs
        // because a bare "#" would start a fragment. With code "*130*" and voucher "1234", withCam
        // gives "tel:*130*1234%23".
        String ussdEncoded = Uri.encode(ussdCode);
        String hash = Uri.encode("#");
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // Without withCam only the USSD code is dialled; sendCode and the closing "#" are left
        // off.
        if (withCam) {
            callIntent.setData(Uri.parse("tel:" + ussdEncoded + sendCode + hash));
        } else {
            callIntent.setData(Uri.parse("tel:" + ussdEncoded));
        }
        // Without the CALL_PHONE permission granted, the method returns without placing a call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        }
    }

    // Opens the dialer with the USSD code, the voucher number and "#" filled in, for the user to place
    private void dial(String ussdCode, String sendCode) {
        // ACTION_DIAL only fills in the dialer, so it needs no CALL_PHONE permission. The number
        // is built as in call, with the voucher always included.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + Uri.encode(ussdCode) + sendCode + Uri.encode("#")));
        startActivity(dialIntent);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(receiver);
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    /**
     * Takes a View so it can be wired as a layout onClick handler. It logs the visit to both
     * Google Analytics, through MyApplication, and Firebase, then opens the vendor site in a
     * browser.
     */
    public void gotoIwat(View v){
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "visited_vendor");
        // [START custom_event]
        MyApplication.getInstance().trackEvent("External link", "visit Vendor", "open vendor");
        // [END custom_event]
        firebaseAnalytics.logEvent("clicked_VENDOR", params);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Sets a 1000 ms minimum session, lower than the 5000 ms the fragments set.
        firebaseAnalytics.setMinimumSessionDuration(1000);

        Intent myWeb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example"));
        startActivity(myWeb);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Builds and shows the rating dialog with the app's colours, email feedback and a share
     * button. The listener ignores the chosen ratings.
     */
    public void showCustomRateMeDialog() {
        RateMeDialog.Builder builder = new RateMeDialog.Builder(getPackageName(), getString(R.string.app_name))
                .setHeaderBackgroundColor(getResources().getColor(R.color.primary_dark))
                .setBodyBackgroundColor(getResources().getColor(R.color.focus_box_corner))
                .setBodyTextColor(getResources().getColor(R.color.dialog_text_foreground))
                .enableFeedbackByEmail("feedback@vendor.example")
                .showAppIcon(R.mipmap.logo)
                .setShowShareButton(true)
                .setRateButtonBackgroundColor(getResources().getColor(R.color.primary))
                .setRateButtonPressedBackgroundColor(getResources().getColor(R.color.primary_dark))
                .setOnRatingListener(new OnRatingListener() {


                    @Override
                    public void onRating(RatingAction action, float rating) {
                    }

                    // OnRatingListener requires these Parcel methods; the listener has no fields,
                    // so nothing is written.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                });
        RateMeDialog dialog = builder.build();
        // Uses the framework fragment manager, not the support one that holds the screens.
        dialog.show(getFragmentManager(), "custom-dialog");
    }
}
