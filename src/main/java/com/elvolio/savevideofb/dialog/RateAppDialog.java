/*
 * Asks the user for a star rating and reports back through a Boolean LiveData. The rating bar
 * enables the submit button only for a rating above zero. Submit stores the rate-checked
 * preference. A rating above 4 then starts an in-app review, which on dismissal opens the Play
 * Store instead, and any lower rating opens FeedbackDialog. The review, store, feedback and
 * "later" paths all end in markRatedAndDismiss, which posts true and closes the dialog.
 */
package com.elvolio.savevideofb.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.util.ShareUtils;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Dialog đánh giá app bằng số sao
 * Đánh giá cao thì chuyển sang rate app, thấp thì mở dialog feedback trong app
 */
public final class RateAppDialog extends BaseDialog {

    public static final Factory factory = new Factory(null);

    /**
     * The code only ever sets this to true; there is no path that posts false.
     */
    private final MutableLiveData<Boolean> ratedResult;
    private final Lazy resultLiveData;

    public RateAppDialog(Context context) {
        super(context, true);
        this.ratedResult = new MutableLiveData<>();
        // The supplier only returns ratedResult, so getResultLiveData always exposes that same
        // object.
        this.resultLiveData = LazyKt.lazy(() -> getRatedResult(this));
    }

    public static final MutableLiveData getRatedResult(RateAppDialog rateAppDialog) {
        return rateAppDialog.ratedResult;
    }

    /**
     * The null check covers a call made before the layout views exist. Resetting puts the stars at
     * 0 and dims submit to half alpha.
     */
    private final void resetRatingBar() {
        if ((ScaleRatingBar) findViewById(ViewIds.ratingBar) != null) {
            ((ScaleRatingBar) findViewById(ViewIds.ratingBar)).setRating(0f);
            ((TextView) findViewById(ViewIds.txtSubmit)).setAlpha(0.5f);
        }
    }

    /**
     * Posts the result before closing, so observers get true even though the dialog is going away.
     */
    private final void markRatedAndDismiss() {
        this.ratedResult.setValue(true);
        cancel();
    }

    /**
     * The store is opened first, then the dialog is marked rated and closed.
     */
    private final void openStoreAndDismiss() {
        ShareUtils shareUtils = ShareUtils.INSTANCE;
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        shareUtils.openPlayStore(context);
        markRatedAndDismiss();
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final RateAppDialog create(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return new RateAppDialog(context);
        }
    }

    /**
     * Any rating above 0 enables submit at full alpha; a rating of 0 disables it and dims it
     * again.
     */
    private static final void onRatingChanged(RateAppDialog this$0, BaseRatingBar ratingBar, float rating, boolean fromUser) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        if (rating > 0f) {
            ((TextView) this$0.findViewById(ViewIds.txtSubmit)).setAlpha(1f);
            ((TextView) this$0.findViewById(ViewIds.txtSubmit)).setEnabled(true);
        } else {
            ((TextView) this$0.findViewById(ViewIds.txtSubmit)).setEnabled(false);
            ((TextView) this$0.findViewById(ViewIds.txtSubmit)).setAlpha(0.5f);
        }

    }

    /**
     * "Later" also posts true, so observers cannot tell it apart from a real rating.
     */
    private static final void onLaterClick(RateAppDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.markRatedAndDismiss();
    }

    private static final void onSubmitClick(RateAppDialog this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        // The preference is written before branching, so it is set even if the review or feedback
        // is abandoned.
        AppPreferences.Companion.setRateAppChecked(true);

        // The test is strictly greater than 4, so a rating of exactly 4 goes to feedback and not
        // to review.
        if (((ScaleRatingBar) this$0.findViewById(ViewIds.ratingBar)).getRating() > 4.0f) {
                ShareUtils shareUtils = ShareUtils.INSTANCE;
                Context context = this$0.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "context");
                shareUtils.requestAppReview(context, new ShareUtils.RatingCallback() {
                    @Override
                    public void onRatingSuccess() {
                        this$0.markRatedAndDismiss();
                    }
                    @Override
                    public void onRatingDismissed() {
                        this$0.openStoreAndDismiss();
                    }
                });
        } else {
            FeedbackDialog.Factory factory = FeedbackDialog.factory;
            Context context = this$0.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            FeedbackDialog feedbackDialog = factory.create(context);
            // This dialog stays open behind the feedback dialog until onFeedbackDone closes it
            // through markRatedAndDismiss.
            feedbackDialog.setCallback(new FeedbackDialog.Callback() {
                @Override
                public void onFeedbackDone() {
                    this$0.markRatedAndDismiss();
                }
            }).show();
        }
    }

    @Override
    public void initViews() {
        // Glide loads the header image, then the rating bar and submit button are reset to their
        // initial state.
        com.bumptech.glide.Glide.with(getContext()).load(R.drawable.img_rate_1).into((ImageView) findViewById(ViewIds.imgRate));
        resetRatingBar();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_rate_app;
    }

    @Override
    public void setupListeners() {
        RateAppDialog this$0 = this;
        ((ScaleRatingBar) findViewById(ViewIds.ratingBar))
                .setOnRatingChangeListener((ratingBar, rating, fromUser) ->
                        onRatingChanged(this$0, ratingBar, rating, fromUser));

        ((TextView) findViewById(ViewIds.txtLater))
                .setOnClickListener(view -> onLaterClick(this$0, view));

        ((TextView) findViewById(ViewIds.txtSubmit))
                .setOnClickListener(view -> onSubmitClick(this$0, view));
    }

    public final LiveData<Boolean> getResultLiveData() {
        return (LiveData) this.resultLiveData.getValue();
    }
}
