/*
 * Shows the static About layout and reports it to analytics. Firebase gets an Open_About event and
 * a user property each time the view is created. MyApplication records a screen view on every
 * resume, including returns to a view that is already built.
 */
package com.torrero.loadup.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrero.loadup.MyApplication;
import com.torrero.loadup.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class AboutFragment extends Fragment {

   private FirebaseAnalytics firebaseAnalytics;

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "AboutFragment");
        firebaseAnalytics.logEvent("Open_About", params);
        // Enables collection for the whole analytics instance, after the event above has been
        // logged.
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Sets the minimum engagement time before a session counts to 5000 ms.
        firebaseAnalytics.setMinimumSessionDuration(5000);
        firebaseAnalytics.setUserProperty("On_AboutFragment", "AboutFragment");


        return inflater.inflate(R.layout.fragment_about, container, false);
    }
    @Override
    public void onResume() {
        super.onResume();
        // [START screen_view_hit]
        MyApplication.getInstance().trackScreenView("About Fragment");
        // [END screen_view_hit]
    }


}
