/*
 * Inflates the guide slide's layout and does nothing else; attachToRoot is false because the
 * fragment manager adds the returned view to the container itself.
 */
package com.torrero.loadup.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrero.loadup.R;

/**
 * Intro slide: the short guide to scanning a voucher.
 */
public class GuideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }
}
