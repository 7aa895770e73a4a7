/*
 * Builds the onboarding slideshow: welcome, setup, a permissions slide on API 23 and later, then a
 * guide slide, in that order. It then styles the bar and closes the activity when Done is pressed.
 * Skip is hidden, so reaching Done means getting past SetupFragment, whose slide policy blocks
 * moving on until both codes are valid.
 */
package com.torrero.loadup.ui;

import android.Manifest;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;

public class Intro extends AppIntro {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        welcomeFragment welcomefragment = new welcomeFragment();
        SetupFragment setupFragment = new SetupFragment();
        permissionsFragment permissionsFragment = new permissionsFragment();
        addSlide(welcomefragment);
        addSlide(setupFragment);
        // Runtime permissions only exist from API 23, so older devices skip both the request and
        // its slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Ask for permissions
            askForPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.CALL_PHONE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            addSlide(permissionsFragment);
        }
        addSlide(new GuideFragment());
        setBarColor(Color.parseColor("#527074"));
        setSeparatorColor(Color.parseColor("#183331"));
        showStatusBar(true);
        showSkipButton(false);
        showDoneButton(true);
        setFlowAnimation();

    }


    @Override
    public void onDonePressed() {
       finish();
    }


}
