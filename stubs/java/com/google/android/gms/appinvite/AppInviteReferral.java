// Stand-in for Google Play services' AppInviteReferral: reads the deep link (the intent's data URI)
// and the invitation id (string extra "invitation_id") from an invitation intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
    private static final String EXTRA_INVITATION_ID = "invitation_id";

    private AppInviteReferral() {
    }

    public static String getDeepLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        return intent.getData().toString();
    }

    public static String getInvitationId(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_INVITATION_ID);
    }
}
