/*
 * Lists wallet entries in a RecyclerView. The list is read from DatabaseApi when the fragment
 * object is built, and onViewCreated hands it to a Wadapter after logging an open event to
 * Firebase Analytics. onResume reports the screen name to the application's tracker each time the
 * fragment comes back to the foreground.
 */
package com.torrero.loadup.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrero.loadup.MyApplication;
import com.torrero.loadup.R;
import com.torrero.loadup.controller.Wadapter;
import com.torrero.loadup.models.DatabaseApi;
import com.torrero.loadup.models.WalletData;

import java.util.List;

public class WalletFragment extends Fragment {

    Wadapter adapter;
    RecyclerView walletRecycler;
    DatabaseApi database = new DatabaseApi();
    /**
     * Field initializers run in order, so database exists before getWalletData is called; the list
     * is loaded once per fragment instance, not each time the view is recreated.
     */
    List<WalletData> walletList = database.getWalletData();
    //firebase analytics
    private FirebaseAnalytics analytics;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_wallet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {

        //Firebase analytics
        analytics = FirebaseAnalytics.getInstance(getContext());

        //firebase analytics logger for Open_Wallet
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Wallet_Fragment");
        analytics.logEvent("Open_Wallet", bundle);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(1000);
        analytics.setUserProperty("On_WalletFragment", "WalletFragment");

        //Initialize views here
        walletRecycler = view.findViewById(R.id.recycler_wallet);
        adapter = new Wadapter(getContext(), walletList);
        // Tells RecyclerView that adapter changes will not change its own size, so it can skip a
        // full relayout when items change.
        walletRecycler.setHasFixedSize(true);
        walletRecycler.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        //screen name
        MyApplication.getInstance().trackScreenView("Wallet Fragment");
    }

}
