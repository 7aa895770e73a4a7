// Stand-in for Google Play services' AppInvite: the API handle and an invitation lookup that
// answers from the activity's launching intent. Success when that intent has a deep link (a data
// URI), no success otherwise; the callback runs as soon as it is set. autoLaunch starts nothing.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class AppInvite {
    public static final Api API = new Api("AppInvite.API");
    public static final AppInviteApi AppInviteApi = new LaunchIntentInviteApi();

    private AppInvite() {
    }

    private static final class LaunchIntentInviteApi implements AppInviteApi {
        @Override
        public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client,
                                                                      Activity activity,
                                                                      boolean autoLaunch) {
            // The client argument is never used here, whereas the library makes the lookup through
            // that client's connection to Google Play services.
            Intent launch = activity.getIntent();
            boolean found = launch != null && launch.getData() != null;
            return new ReadyResult(new InvitationResult(found ? launch : null));
        }
    }

    private static final class InvitationResult implements AppInviteInvitationResult {
        private final Intent intent;
        private final Status status;

        InvitationResult(Intent intent) {
            this.intent = intent;
            this.status = new Status(intent != null);
        }

        @Override
        public Intent getInvitationIntent() {
            return intent;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    private static final class ReadyResult extends PendingResult<AppInviteInvitationResult> {
        private final AppInviteInvitationResult result;

        ReadyResult(AppInviteInvitationResult result) {
            this.result = result;
        }

        @Override
        public void setResultCallback(ResultCallback<? super AppInviteInvitationResult> callback) {
            callback.onResult(result);
        }
    }
}
