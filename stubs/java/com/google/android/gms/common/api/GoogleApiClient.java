// Stand-in for Google Play services' GoogleApiClient: records the APIs and the auto-managing
// activity. There is no Google Play services app here, so it never connects and fails nothing.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleApiClient {
    private final List<Api> apis;
    private final OnConnectionFailedListener failedListener;

    private GoogleApiClient(Builder builder) {
        apis = Collections.unmodifiableList(new ArrayList<Api>(builder.apis));
        failedListener = builder.failedListener;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<Api> apis = new ArrayList<Api>();
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /**
         * The activity is ignored, so nothing connects or disconnects with its lifecycle, as the
         * library does for auto-managed clients.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
