/*
 * Shows a setup slide that requires an airtime code and a balance code before the slideshow may
 * advance. Each code is stored as a USSD row only when no row with that name exists yet. The slide
 * library calls isPolicyRespected when the user tries to move on, and
 * onUserIllegallyRequestedNextPage when it returns false. While the view holds focus, the back key
 * is swallowed and the same reminder is shown.
 */
package com.torrero.loadup.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.github.paolorotolo.appintro.ISlidePolicy;
import com.torrero.loadup.R;
import com.torrero.loadup.models.DatabaseApi;
import com.torrero.loadup.models.UssdData;

import java.util.List;

public class SetupFragment extends Fragment implements ISlidePolicy {
    private DatabaseApi database;
    /**
     * Set in onViewCreated to this slide's two inputs; isPolicyRespected reads them.
     */
    public static EditText acode, bcode;


    public SetupFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstance) {
        acode = view.findViewById(R.id.setup_airtime);
        bcode = view.findViewById(R.id.setup_balance);

        database = new DatabaseApi();
    }


    @Override
    public boolean isPolicyRespected() {

        // Returns whether the user is allowed to advance to next slide
        // If returning true - code to save and store the ussd

        List<UssdData> balance, airtime;
        // Each code needs at least 3 characters after trimming: "*1" has 2, so it fails and marks
        // the airtime field. The airtime field is checked first, so only one error shows at a
        // time.
        if ( acode.getText().toString().trim().equals("") || acode.getText().toString().trim().length() < 3 ){
            acode.setError("Enter Code");
            return false;

        }else if ( bcode.getText().toString().trim().equals("") || bcode.getText().toString().trim().length() < 3){
            bcode.setError("Enter Code");
            return false;
        }else{
            String a = acode.getText().toString().trim();
            String b = bcode.getText().toString().trim();

            // find returns every row with that name; only whether the list is empty matters here.
            balance = UssdData.find(UssdData.class,"name = ?","Balance");
            airtime = UssdData.find(UssdData.class,"name = ?","Airtime");

            // Each missing row is written. If both already exist, the entered codes are not
            // stored.
            // add code to database if doesnt exist
            if (airtime.size() < 1)
                database.addUssd(a,"Airtime","true");
            if (balance.size() < 1)
                database.addUssd(b,"Balance","false");

            // Returning true lets the slides move on even when no new row was written.
            return true;
        }

    }

    @Override
    public void onUserIllegallyRequestedNextPage() {


        // Joins the two field labels into one centered message; the back-key handler below builds
        // the same text.
        Toast toast = Toast.makeText(getContext(), getText(R.string.recharge_name) + " and \n " + getText(R.string.hint_name) +" required", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view's key listener only gets key events while the root holds focus, so it is
        // made focusable and focused on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of the back key is consumed and shows the reminder; its press
                // and every other key return false and pass on.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    Toast toast = Toast.makeText(getContext(), getText(R.string.recharge_name) + " and \n " + getText(R.string.hint_name) + " required", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return true;
                }else  {
                    return false;
                }
            }
        });
    }
}
