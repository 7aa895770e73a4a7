package com.torrero.loadup.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.torrero.loadup.MyApplication;
import com.torrero.loadup.R;
import com.torrero.loadup.controller.Cadapter;
import com.torrero.loadup.models.DatabaseApi;
import com.torrero.loadup.models.UssdData;

import java.util.List;

// Shows Users their custom built Ussd Codes and options
public class UssdFragment extends Fragment {

    /**
     * Static, so it always refers to the list of the most recently created fragment; each
     * onViewCreated overwrites it.
     */
    public static RecyclerView recyclerView;
    private DatabaseApi database = new DatabaseApi();
    /**
     * Read once when the fragment object is constructed; addItem then appends to both the database
     * and this list so they stay in step without a reload.
     */
    private List<UssdData> ussdList = database.getUssdData();
    private Cadapter adapter;
    private static FloatingActionButton fabAdd;
    private FirebaseAnalytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ussd, container, false);
    }

    /**
     * Views are looked up here rather than in onCreateView because they need the inflated layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstance) {

        //Firebase analytics
        analytics = FirebaseAnalytics.getInstance(getContext());

        //firebase analytics logger for Open_ussd
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Ussd_Fragment");
        analytics.logEvent("Open_ussd", bundle);
        // Collection is switched on again every time the screen opens, overriding any earlier
        // disable.
        analytics.setAnalyticsCollectionEnabled(true);
        // The value is in milliseconds, so engagement shorter than one second does not count as a
        // session.
        analytics.setMinimumSessionDuration(1000);
        analytics.setUserProperty("On_UssdFragment", "UssdFragment");

        //Start initializing the views
        recyclerView = view.findViewById(R.id.recycler_ussd);
        // Tells RecyclerView that item changes do not resize the list view itself, so it can skip
        // a full relayout on updates.
        recyclerView.setHasFixedSize(true);

        /*
        Single-column vertical staggered grid layout
         */
        StaggeredGridLayoutManager manager =
                new StaggeredGridLayoutManager(1,
                        StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter holds this same list instance, which is why addItem only needs
        // notifyDataSetChanged after appending.
        adapter = new Cadapter(getContext(), ussdList);
        recyclerView.setAdapter(adapter);


        //FAB button handling the adding ussd
        fabAdd = view.findViewById(R.id.fab);

        //Click listener
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addUssdCode();
            }
        });


    }


    /*
     *|======
     *|Method called to add codes
     *|======
     * */
    public void addUssdCode() {
        // Nothing is added here; the code is saved later, from the dialog's positive button.
        showUssdInput();
    }

    /**
     * Builds and shows the add dialog; a code is saved only when both the name and the code are
     * non-blank after trimming.
     */
    public void showUssdInput() {

        //start preparing the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Add new ussd");
        LayoutInflater inf = LayoutInflater.from(getContext());

        //Inflate the view here
        View v = inf.inflate(R.layout.prompts, (ViewGroup) getView(), false);

        //Get values entered by user
        final EditText editCodeName = v.findViewById(R.id.edit_codename);
        final EditText editCodeNum = v.findViewById(R.id.edit_codenum);
        final CheckBox withCam = v.findViewById(R.id.withcam);

        //set them on the alertdialog
        builder.setView(v);

        //handling Ok/Add button
        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                //retrieve values types by the user
                String ussdName = editCodeName.getText().toString();
                String ussdCode = editCodeNum.getText()
                        .toString();

                //check if check box is selected
                boolean withCamera = withCam.isChecked();

                //handle empty strings
                if (ussdCode.trim().equals("") || ussdName.trim().equals("")) {

                    //set errors here
                    editCodeName.setError("name required");
                    // Both fields get an error even when only one of them is blank.
                    editCodeNum.setError("code required");
                    // Nothing is saved or logged when either field is blank.
                    return;
                }

                //Create new ussd codes
                UssdData codes = new UssdData(ussdCode, ussdName,
                        String.valueOf(withCamera));
                //Call add method
                addItem(codes);

                //Firebase analytics event for Add_ussd
                Bundle bundle = new Bundle();
                // The typed name and code are sent as user properties, so each new addition
                // overwrites the previous values.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,
                        "Ussd_addition");
                analytics.logEvent("Add_ussd", bundle);
                analytics.setAnalyticsCollectionEnabled(true);
                analytics.setMinimumSessionDuration(1000);
                analytics.setUserProperty("Ussd_added_name",
                        ussdName);
                analytics.setUserProperty("Ussd_added_code",
                        ussdCode);

                //Dismiss thw alert dialog
                dialogInterface.dismiss();
            }
        });

        //handle cancel operation here
        builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                //Dismiss the alertdialogue on cancel
                dialogInterface.cancel();
            }
        });

        //show the dialog
        builder.show();
    }


    //add code
    public void addItem(UssdData codes) {

        //Add new codes
        database.addUssd(codes);
        // Appended after the database write so the list mirrors what was stored;
        // notifyDataSetChanged then redraws every item, not just the new one.
        ussdList.add(codes);
        adapter.notifyDataSetChanged();

        //track the added code
        MyApplication.getInstance().trackEvent("personal_config", "my codes", "addaded code");
    }

    //Opens the camera top-up screen
    public void showCam() {

        //Start the camtopup here

        ((HomeActivity) getActivity()).showCamTopup();
    }

    /**
     * Counted on every resume, so returning to this screen is recorded again.
     */
    @Override
    public void onResume() {
        super.onResume();

        //screen name
        MyApplication.getInstance().trackScreenView("My codes Fragment");
    }


}
