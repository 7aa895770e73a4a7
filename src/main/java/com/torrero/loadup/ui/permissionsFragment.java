/*
 * Inflates only the permissions slide's layout; Intro makes the permission request itself when
 * this slide is left. Passing false keeps the inflater from attaching the view a second time.
 */
package com.torrero.loadup.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrero.loadup.R;

/**
 * Intro slide: the slide telling why the app asks for the camera, phone and storage permissions.
 */
public class permissionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permissions, container, false);
    }
}
