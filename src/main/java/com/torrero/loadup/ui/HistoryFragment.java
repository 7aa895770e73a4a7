/*
 * Lists the stored history records newest first in a RecyclerView backed by Hadapter. The layout
 * is inflated in onCreateView and filled in onViewCreated, which also reads the records from
 * DatabaseApi and logs an Open_History event. onResume records a screen view through
 * MyApplication.
 */
package com.torrero.loadup.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrero.loadup.MyApplication;
import com.torrero.loadup.R;
import com.torrero.loadup.controller.Hadapter;
import com.torrero.loadup.models.DatabaseApi;
import com.torrero.loadup.models.HistData;

import java.util.Collections;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */

public class HistoryFragment extends Fragment {
    private DatabaseApi databaseApi = new DatabaseApi();
    /**
     * The history is read each time the view is created.
     */
    private List<HistData> histList;
    /**
     * Static, so it is shared by every instance and points at the view from the latest
     * onViewCreated.
     */
    public static RecyclerView recyclerView;
    private FirebaseAnalytics firebaseAnalytics;

    final Context context = this.getContext();
    private Hadapter adapter;

    public HistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // Newest entries first
        histList = databaseApi.getHistData();
        // Reverses the list object in place. The same object is kept in histList and given to the
        // adapter, so both see the reversed order.
        Collections.reverse(histList);

        recyclerView = view.findViewById(R.id.recycler_history);
        adapter = new Hadapter(getContext(), histList);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip a
        // full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "HistoryFragment");
        firebaseAnalytics.logEvent("Open_History", params);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Uses the same 5000 ms minimum session as AboutFragment.
        firebaseAnalytics.setMinimumSessionDuration(5000);
        firebaseAnalytics.setUserProperty("On_HistoryFragment", "HistoryFragment");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Set screen name.
        // [START screen_view_hit]
        MyApplication.getInstance().trackScreenView("History Fragment");
        // [END screen_view_hit]
    }
}
