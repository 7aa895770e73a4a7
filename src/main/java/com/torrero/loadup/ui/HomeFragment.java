/*
 * Runs the home screen: ten buttons share this fragment as their click listener, and onClick
 * matches the clicked view against each field. Depending on the button, it logs a usability event
 * and then hands off to the host activity, opens the wallpaper screen, dials the stored balance
 * code, replays a help tour or opens the invite chooser. onViewCreated must run before any click,
 * because it fills the button fields that onClick compares against. Most branches cast
 * getActivity() to HomeActivity, so the host must be one. The recharge button also gets a tip on
 * first visit.
 */
package com.torrero.loadup.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrero.loadup.MyApplication;
import com.torrero.loadup.R;
import com.torrero.loadup.models.UssdData;
import com.torrero.loadup.util.Dail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private Button rechargeButton;
    private Button saveButton;
    private Button ussdButton;
    private Button walletButton;
    private Button balanceButton;
    private Button helpButton;
    private Button historyButton;
    private Button inviteButton;
    private Button aboutButton;
    private Button wallpaperButton;
    /**
     * Rewritten on every invite from the device language, so it only holds the link chosen last.
     */
    private String shareText;
    private FirebaseAnalytics analytics;
    /**
     * onShareClick picks one of these three links by device language; any language other than
     * Arabic or French gets this default one.
     */
    private String defaultShareUrl = "https://share.example/en";
    private String arabicShareUrl = "https://share.example/ar";
    private String frenchShareUrl = "https://share.example/fr";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching here as well would add it twice.
        return inflater.inflate(R.layout.fragment_home, container, false);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(getContext());
        // Each lookup assumes fragment_home has that id; a missing one leaves the field null, and
        // its setOnClickListener below fails.
        rechargeButton = view.findViewById(R.id.recharge_btn);
        saveButton = view.findViewById(R.id.save);
        ussdButton = view.findViewById(R.id.ussd);
        walletButton = view.findViewById(R.id.wallet);
        balanceButton = view.findViewById(R.id.balance);
        historyButton = view.findViewById(R.id.history);
        helpButton = view.findViewById(R.id.help);
        inviteButton = view.findViewById(R.id.invite);
        aboutButton = view.findViewById(R.id.about);
        wallpaperButton = view.findViewById(R.id.wallpaper);

        rechargeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        ussdButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        balanceButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        inviteButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);

        // Runs after the lookups because the tip targets rechargeButton; calling it earlier would
        // pass a null target.
        showRechargeTip();

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"HomeFragment");

        analytics.logEvent("On_Home_Fragment", bundle);
        analytics.setAnalyticsCollectionEnabled(true);
        // The value is in milliseconds, so activity shorter than 5 seconds is not counted as a
        // session.
        analytics.setMinimumSessionDuration(5000);
        analytics.setUserProperty("On_HomeFragment", "HomeFragment");
    }

    /**
     * Spotlights the recharge button half a second after the screen appears, showing the
     * recharge_info text with a got_it dismiss label.
     */
    private void showRechargeTip(){
        new MaterialShowcaseView.Builder(getActivity())
                .setTarget(rechargeButton)
                .setDismissText(getString(R.string.got_it))
                .setContentText(getString(R.string.recharge_info))
                .setDelay(500)
                .singleUse("once") // provide a unique ID used to ensure it is only shown once
                .show();
    }


    @Override
    public void onClick(View v) {
       // These are separate ifs, but a view equals at most one button, so only one branch runs.
       // Recharge, save, wallet, history, about, wallpaper and balance log before acting, ussd
       // logs after, invite logs inside onShareClick, and help logs nothing.
       if (v == rechargeButton){
           MyApplication.getInstance().trackEvent("usability","scan to recharge","scan to recharge");
           ((HomeActivity) getActivity()).showCamTopup();
       }

       if(v == saveButton){
           MyApplication.getInstance().trackEvent("usability","scan to save","scan to save");
           ((HomeActivity) getActivity()).showCamSave();
       }

       if(v == ussdButton){
           ((HomeActivity) getActivity()).showUssd();
           MyApplication.getInstance().trackEvent("usability","open my codes","open my codes");
        }

       if(v == walletButton){
           MyApplication.getInstance().trackEvent("usability","open wallet","open wallet");
           ((HomeActivity) getActivity()).showWallet();

       }

       if(v == historyButton){
           MyApplication.getInstance().trackEvent("usability","open history","open history");
           ((HomeActivity) getActivity()).showHistory();
       }

       if(v == aboutButton){
           MyApplication.getInstance().trackEvent("usability","Popen about","open about");
           ((HomeActivity) getActivity()).showAbout();
       }

       if(v == wallpaperButton){
           MyApplication.getInstance().trackEvent("usability","open wallpaper","open wallpaper");
           // Unlike the other navigation branches, this starts a separate activity instead of
           // calling a HomeActivity method.
           Intent intent = new Intent(getActivity().getApplicationContext(),WallpaperAdsActivity.class);
           getActivity().startActivity(intent);
       }

       if (v == balanceButton){
           MyApplication.getInstance().trackEvent("usability","balance check","balance check");
           try{
               // find returns every row named Balance, and get(0) takes the first. With no such
               // row, get(0) throws IndexOutOfBoundsException, and the catch turns it into the
               // toast asking the user to add the code under my codes. A failure inside the dial
               // call lands in the same toast.
               UssdData ussd = UssdData.find(UssdData.class,"name = ?","Balance").get(0);
               Dail.call(getContext(),ussd.getCode(),"",false);
           }catch (Exception e){
               Toast.makeText(getContext(),"check if Balace code is set\n click on my codes to add it",Toast.LENGTH_LONG).show();
           }
       }

        if(v == helpButton){
            // Replays a three-step tour of the save, ussd and wallet buttons in that order, 250 ms
            // apart. It has no single-use key, so it shows on every press, unlike the recharge
            // tip.
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(250); // delay between each showcase view
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity());
            sequence.setConfig(config);
            sequence.addSequenceItem(saveButton,getString(R.string.scan_info),getString(R.string.got_it));
            sequence.addSequenceItem(ussdButton,getString(R.string.list_ussds),getString(R.string.got_it));
            sequence.addSequenceItem(walletButton,getString(R.string.view_vouchers),getString(R.string.got_it));
            sequence.start();
        }

        if (v == inviteButton){
            onShareClick();
        }

    }

    public void onShareClick() {
        // getLanguage gives the language code of the default locale. For example, a French locale
        // gives "fr" and picks frenchShareUrl, while "en", "de" or any other code falls through to
        // defaultShareUrl.
        String lang = Locale.getDefault().getLanguage();

        if (lang.equalsIgnoreCase("ar"))
            shareText = arabicShareUrl;
        else if(lang.equalsIgnoreCase("fr"))
            shareText = frenchShareUrl;
        else
            shareText = defaultShareUrl;


        // This is the chooser's base intent. It carries the link in "sms_body" and as its text.
        Intent smsIntent = new Intent();
        smsIntent.setAction(Intent.ACTION_SEND);
        smsIntent.setType("message/rfc822");
        smsIntent.putExtra("sms_body", shareText);
        smsIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // This intent is only used as a query and is never launched: it lists every activity that
        // accepts a plain-text send.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> sharingResolveInfo = pm.queryIntentActivities(sharingIntent, 0);

        List<LabeledIntent> intentList = new ArrayList<>();

        for (int i = 0; i < sharingResolveInfo.size(); i++) {
            ResolveInfo info = sharingResolveInfo.get(i);
            String packageName = info.activityInfo.packageName;
            Intent intent = new Intent();

            // Only packages whose names contain one of the five listed substrings are kept. Each
            // match becomes an explicit intent for that exact activity, with the label and icon
            // the system reports. A package with several matching activities adds one entry per
            // activity.
            if (packageName.contains("com.whatsapp") || packageName.contains("facebook") ||
                    packageName.contains("messenger") || packageName.contains("twitter") ||
                    packageName.contains("com.tencent")) {
                intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage(packageName);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intentList.add(new LabeledIntent(intent, packageName,
                        info.loadLabel(pm), info.icon));
            }
        }

        // An empty list gives an empty array, and the chooser then lists only the apps that match
        // the base intent.
        LabeledIntent[] extraIntents = intentList
                .toArray(new LabeledIntent[intentList.size()]);

        Intent openInChooser = Intent.createChooser(smsIntent, getText(R.string.invitation_title));
        // EXTRA_INITIAL_INTENTS makes the chooser show these labelled entries alongside the
        // matches for smsIntent.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        startActivityForResult(openInChooser, 10);
        MyApplication.getInstance().trackEvent("usability","App share","invite friends");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen logs the home screen view
        // again.
        MyApplication.getInstance().trackScreenView("Home Fragment");
    }
}
