/*
 * Reaches the rating dialog the way the main screen shows it, by pressing back on a freshly built
 * MainActivity, and then submits a chosen number of stars. Five stars end in a VIEW intent to the
 * app's store listing when the in-app review service cannot be bound. Fewer stars open
 * FeedbackDialog, which sends only text that is not empty.
 */
package com.elvolio.savevideofb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvolio.savevideofb.dialog.FeedbackDialog;
import com.elvolio.savevideofb.dialog.RateAppDialog;
import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rate and feedback, from the rating the main screen asks for on back. */
public class RateTest extends AppTestBase {

    private static Dialog rateDialog() {
        // The rating is unchecked in a fresh test, so back on the first tab shows RateAppDialog,
        // as in MainTest.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().dismiss(); // the premium offer shown at start
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateAppDialog);
        return rate;
    }

    private static void rate(Dialog dialog, int stars) {
        TextView submit = dialog.findViewById(ViewIds.txtSubmit);
        // Submit stays disabled until a star is picked. The rating bar's children are the stars in
        // order, so n stars is child n - 1; for five stars that is child 4.
        assertFalse(submit.isEnabled());
        ((ViewGroup) dialog.findViewById(ViewIds.ratingBar)).getChildAt(stars - 1).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Any submitted rating, whether 5 or 3 stars, marks the app as rated.
        assertTrue(AppPreferences.Companion.isRateAppChecked());
    }

    @Test
    public void fiveStarsGoToTheStoreWhenNoReviewFlowCanRun() throws Exception {
        // as on this host, there is no Play Store to bind the review service of
        shadowOf(app()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
        Dialog rate = rateDialog();
        rate(rate, 5);
        waitFor(() -> !rate.isShowing());
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent's data ends with id=<package name>, the same form as the update link in
        // MainTest.
        assertTrue(store.getDataString().endsWith("id=" + app().getPackageName()));
    }

    @Test
    public void fewerStarsAskForFeedbackAndEmptyFeedbackIsNotSent() {
        Dialog rate = rateDialog();
        rate(rate, 3);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof FeedbackDialog);
        // Sending with the text field empty keeps the dialog open and shows no toast.
        feedback.findViewById(ViewIds.SRW_txt_send).performClick();
        assertTrue(feedback.isShowing());
        assertEquals(null, ShadowToast.getLatestToast());

        ((EditText) feedback.findViewById(ViewIds.SRW_txt_others)).setText("More formats please");
        feedback.findViewById(ViewIds.SRW_txt_send).performClick();
        // A non-empty message closes both the feedback and rating dialogs and shows the thank-you
        // toast, whose view is a TextView.
        assertFalse(feedback.isShowing());
        assertFalse(rate.isShowing());
        assertEquals(app().getString(R.string.thank_feed_back), ((TextView) ShadowToast.getLatestToast().getView()).getText());
    }
}
