/*
 * Browses Pixabay images through Retrofit, shows them in a one-column grid and opens
 * WallpaperDetails when one is tapped. onCreate builds the Retrofit client, then either searches
 * for an incoming "q" extra or loads the latest images; both requests write the shared pixaData
 * field and rebuild the adapter when the answer arrives. loadLatestImages also creates the static
 * interstitial ad that WallpaperDetails later shows and reloads through showFullAd and
 * requestNewInterstitial. The options menu toggles a search bar inside the action bar, and back
 * closes that bar before it leaves the screen.
 */
package com.torrero.loadup.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torrero.loadup.MyApplication;
import com.torrero.loadup.PixabayAPI;
import com.torrero.loadup.R;
import com.torrero.loadup.controller.WallpaperAdapterAds;
import com.torrero.loadup.models.Hits;
import com.torrero.loadup.models.PixaData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

//This Wallpaper Class uses wallpaperAdapterAds class
public class WallpaperAdsActivity extends AppCompatActivity {

    Retrofit retrofit;
    Gson gson;
    /**
     * Retrofit needs the base URL to end with '/'; the endpoint paths in PixabayAPI are resolved
     * against it. The system property "pixabay.base_url" points it at another server.
     */
    public static final String BASE_URL = System.getProperty("pixabay.base_url", "https://pixabay.com/");

    /**
     * The Retrofit-built implementation of PixabayAPI; it is null until onCreate creates it, so
     * neither request method may run before that.
     */
    PixabayAPI pixabayApi;
    private Toolbar toolbar;
    private RecyclerView wallpaperRecycler;
    private MenuItem searchMenuItem;
    private EditText searchEdit;
    /**
     * True while the custom search bar replaces the toolbar title; handleMenuSearch flips it, and
     * onBackPressed and searchWallpapers read it.
     */
    private boolean searchActive = false;
    /**
     * Holds the body of the most recent response from either request, so whichever of two
     * overlapping requests answers last decides what the grid shows.
     */
    PixaData pixaData;
    ProgressBar progressBar;
    /**
     * Sent as the key argument on every PixabayAPI call.
     */
    String apiKey = "YOUR_PIXABAY_API_KEY";
    String query = "";
    InputMethodManager inputMethodManager;
    LinearLayout pixabayLayout;
    /**
     * Static so WallpaperDetails can reach the ad without a reference to this activity; it stays
     * null until loadLatestImages runs.
     */
    static InterstitialAd interstitialAd;
    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        //firebase analytics
        analytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();

        //Setup the toolbar
        toolbar = findViewById(R.id.toolbar_wallet);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(getResources().getString(R.string.wallpaper));
        // Title and color are set on the Toolbar before it becomes the support action bar, which
        // then displays that title.
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progressBar);
        wallpaperRecycler = findViewById(R.id.wallpaper_recycler);
        // A GridLayoutManager with a span count of 1 lays the images out as a single vertical
        // column.
        wallpaperRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        pixabayLayout = findViewById(R.id.pixabay);

        //Initializing the retrofit library
        gson = new GsonBuilder()
                .create();
        // The Gson converter turns each JSON response into a PixaData object; endpoint paths in
        // PixabayAPI resolve against BASE_URL.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        pixabayApi = retrofit.create(PixabayAPI.class);

        // An incoming "q" extra starts a search with that term instead of the latest images,
        // whose answer would otherwise replace the search's.
        if (intent.hasExtra("q")) {
            query = intent.getStringExtra("q");
            searchWallpapers(query);
        } else {
            //Methods to load the latest images from wallpaper
            loadLatestImages();
        }

        //Click listener
        pixabayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pixabay

                //track the visit
                MyApplication.getInstance().trackEvent("External link", "visit pixabay",
                        "open pixabay");

                // Opens the Pixabay site in whatever app handles ACTION_VIEW for a web link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pixabay.com"));
                startActivity(intent);

            }
        });

        //firebase analytics logger for On_wallpaper_activity
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "WallpaperActivity");
        analytics.logEvent("On_wallpaper_activity", bundle);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(1000);
        analytics.setUserProperty("On_WallpaperActivity", "WallpaperActivity");

    }

    private void loadLatestImages() {
        progressBar.setVisibility(View.VISIBLE);
        Call<PixaData> call = pixabayApi.getLatestImages(apiKey,
                "horizontal", "200",
                "latest", true);
        // enqueue runs the request off the main thread, and on Android Retrofit delivers these
        // callbacks on the main thread, so they can touch views.
        call.enqueue(new Callback<PixaData>() {
            @Override
            public void onResponse(Call<PixaData> call, Response<PixaData> response) {
                pixaData = response.body();
                progressBar.setVisibility(View.GONE);
                setupAdapter(wallpaperRecycler);
            }

            @Override
            public void onFailure(Call<PixaData> call, Throwable t) {
                // On a network failure only the spinner is hidden; the current adapter and
                // pixaData are left as they were.
                progressBar.setVisibility(View.GONE);
            }
        });


        //Interstitial ads
        // The application context, as the static ad outlives this activity.
        interstitialAd = new InterstitialAd(getApplicationContext());

        // Each call to loadLatestImages, including one from the Latest menu item, replaces the
        // static ad with a new one and starts loading it.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener does nothing when the ad loads; showFullAd checks isLoaded itself at the
        // moment it is asked to show.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
        });

    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // Builds an adapter as soon as the enter animation ends, which may be before any response,
        // so pixaData can still be null here; the response callbacks rebuild the adapter with data
        // later.
        setupAdapter(wallpaperRecycler);
        wallpaperRecycler.scheduleLayoutAnimation();
    }

    private void setupAdapter(RecyclerView recyclerView) {
        // A fresh adapter is built on every call, so each result set replaces the previous adapter
        // as a whole.
        recyclerView.setAdapter(
                new WallpaperAdapterAds(getApplicationContext(),
                        pixaData,
                        new WallpaperAdapterAds.WallpaperItemClick() {
                            @Override
                            public void onWallpaperClick(Hits clickedWallpaper) {

                                Intent intent = new Intent(getApplicationContext(),
                                        WallpaperDetails.class);
                                // Passes the webformat URL as "path" and the preview URL as
                                // "small"; WallpaperDetails derives the image it loads from
                                // "path".
                                intent.putExtra("path", clickedWallpaper.getWebformatURL
                                        ());
                                intent.putExtra("small", clickedWallpaper.getPreviewURL());
                                startActivity(intent);
                            }
                        }
                ));
    }

    //methods to show ads
    public static void showFullAd() {

        // If the ad has not finished loading, or none was made (the screen opened with a search),
        // nothing is shown.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Reloads the existing ad after it has been shown; if no ad was ever created, the built
        // request is simply dropped.
        if (interstitialAd != null) {
            interstitialAd.loadAd(adRequest);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search item is kept so handleMenuSearch can swap its icon between the magnifier and
        // close drawables.
        searchMenuItem = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }

    //Handling click on the options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the two handled items are reported as consumed; any other item goes to
        // the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_search:
                handleMenuSearch();
                break;

            case R.id.action_latest:
                // Choosing Latest also recreates the interstitial ad, since loadLatestImages does
                // that on every call.
                loadLatestImages();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate menu
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);

        return true;
    }

    protected void handleMenuSearch() {
        ActionBar actionBar = getSupportActionBar();

        // Closing restores the title, hides the keyboard using the search field's window token,
        // and puts the search icon back.
        if (searchActive) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);

            //hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            searchMenuItem.setIcon(getResources().getDrawable(R.drawable.magnify));
            searchActive = false;
        } else {
            //open search
            actionBar.setDisplayShowCustomEnabled(true);
            // Opening sets the search_bar layout as the custom view again, and the listener below
            // is attached to the EditText found in it each time.
            actionBar.setCustomView(R.layout.search_bar);
            actionBar.setDisplayShowTitleEnabled(false);

            searchEdit = actionBar.getCustomView().findViewById(R.id.edtSearch);
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    boolean handled = false;

                    //search event
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchWallpapers(searchEdit.getText().toString());
                        handled = true;
                    }
                    return handled;
                }
            });

            searchEdit.requestFocus();

            //open keyboard focused on the edit text
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The manager is saved in a field because searchWallpapers uses it later to hide the
            // keyboard.
            inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);

            searchMenuItem.setIcon(getResources().getDrawable(R.drawable.close));
            searchActive = true;
        }
    }

    @Override
    public void onBackPressed() {
        //close search if it is open
        if (searchActive) {
            // Back first closes an open search bar; only a second press leaves the activity.
            handleMenuSearch();
        } else {
            super.onBackPressed();
        }
    }

    private void searchWallpapers(String search) {
        //hide the keyboard after triggering the search
        if (searchActive) {
            // Runs only while the bar is open; when onCreate starts a search from the "q" extra,
            // searchEdit and inputMethodManager are still null and this branch is skipped.
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }

        progressBar.setVisibility(View.VISIBLE);
        // Searches horizontal images for the given term; the results go through the same pixaData
        // and setupAdapter path as loadLatestImages.
        Call<PixaData> call = pixabayApi.getSearchImages
                (apiKey, search, "horizontal", "200", true);

        call.enqueue(new Callback<PixaData>() {
            @Override
            public void onResponse(Call<PixaData> call, Response<PixaData> response) {
                pixaData = response.body();
                progressBar.setVisibility(View.GONE);
                setupAdapter(wallpaperRecycler);
            }

            @Override
            public void onFailure(Call<PixaData> call, Throwable t) {
                t.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        });

        //firebase analytics logger for search
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "WallpaperSearch");
        // The raw search term is sent both as a tracker label and, below, as a Firebase user
        // property.
        MyApplication.getInstance().trackEvent("Usability", "Wallpaper search",
                search);
        analytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(1000);
        analytics.setUserProperty("WallpaperSearches", search);

    }
}
