// Stand-in for the rate-me library's OnRatingListener: told what the user did in the rating
// dialog. Parcelable so it can travel in the dialog's arguments.
package com.androidsx.rateme;

import android.os.Parcelable;

public interface OnRatingListener extends Parcelable {

    enum RatingAction {
        /** Rate pressed with 4 or 5 stars, or none chosen; the store page was opened. */
        HIGH_RATING_WENT_TO_GOOGLE_PLAY,
        /** Rate pressed with 1 to 3 stars; the store page was opened. */
        LOW_RATING_WENT_TO_GOOGLE_PLAY,
        /** Feedback pressed; the e-mail app was opened. */
        WENT_TO_FEEDBACK,
        /** Closed with the cross in the header. */
        DISMISSED_WITH_CROSS,
        /** Cancelled with back or a touch outside the dialog. */
        DISMISSED
    }

    void onRating(RatingAction action, float rating);
}
