// Stand-in for Google Play services' AppInviteInvitationResult: the invitation's intent, if any.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;

public interface AppInviteInvitationResult extends Result {
    Intent getInvitationIntent();
}
