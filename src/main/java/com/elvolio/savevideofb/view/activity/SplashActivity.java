/*
 * The splash screen counts an app open, records the screen size and plays a timed intro before
 * moving on. Each onResume where AppOpenManager allows it fades in the background, then fades in
 * the logo, slides up the title and starts a two-second timer in parallel. When the timer ends,
 * the screen opens MainActivity if the tips were already shown, otherwise TipActivity, and
 * finishes. onPause and onDestroy cancel the timer, so leaving early never triggers the
 * navigation.
 */
package com.elvolio.savevideofb.view.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.util.AppPreferences;
import com.elvolio.savevideofb.util.ShareUtils;
import com.elvolio.savevideofb.viewmodel.MainActivityViewModel;
import com.smarttech.smarttechlibrary.ads.AppOpenManager;

public final class SplashActivity extends BaseActivity {

    /**
     * Created in startCountDown. It may still be null when onPause or onDestroy runs, which is why
     * both check it.
     */
    private CountDownTimer countDownTimer;

    private final void animateLogo() {
        final SplashActivity activity = this;

        ViewPropertyAnimator animator = findViewById(ViewIds.imgLogo).animate();
        animator.setDuration(500);
        animator.alpha(1);

        // The title animation starts only after the 500 ms logo fade finishes.
        animator.withEndAction(() -> activity.animateTitle());

    }

    @Override
    public void onBeforeSetup() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_splash;
    }

    private final void animateTitle() {
        ((TextView) findViewById(ViewIds.tvAppName)).setAlpha(1.f);

        ViewPropertyAnimator animator = ((TextView) findViewById(ViewIds.tvAppName)).animate();
        animator.setDuration(300);
        // The title moves vertically to its pivotY minus 70 dp converted to pixels. If pivotY is
        // 40 and the conversion gives 140, the title moves up by 100 px.
        animator.translationY(((TextView) findViewById(ViewIds.tvAppName)).getPivotY() - ShareUtils.INSTANCE.dpToPxInt(70.0f));

    }

    @Override
    public void initData() {
        // Runs on every creation of this activity, so each launch through the splash adds one to
        // the open count.
        AppPreferences.Companion.incrementOpenAppCount();
    }

    @Override
    public void bindListeners() {

        final SplashActivity activity = this;

        ((TextView) findViewById(ViewIds.tvPolicy)).setOnClickListener(v -> {
            String privacyUrL = "https://docs.google.com/document/d/privacy-policy-document-id/edit?usp=sharing";
            ShareUtils.INSTANCE.openLink(activity, privacyUrL);
        });
    }

    @Override
    public void setupViews() {
        ImageView imgLogo = findViewById(ViewIds.imgLogo);
        loadImage(imgLogo, R.drawable.img_logo);

        ImageView imgBackground = findViewById(ViewIds.imgBackGround);
        loadImage(imgBackground, R.drawable.img_splash_1);

        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);

        // The measured size is stored for other screens to read through MainActivityViewModel.
        MainActivityViewModel.Companion.setScreenWidth(outMetrics.widthPixels);
        MainActivityViewModel.Companion.setScreenHeight(outMetrics.heightPixels);

    }


    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private final void startSplashSequence() {
        animateLogo();
        startCountDown();
    }

    private final void startCountDown() {
        final SplashActivity activity = this;
        // 2000 ms in total with a 1000 ms tick interval. onTick does nothing, so only onFinish
        // matters.
        countDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // TipActivity.finishTips sets this flag on a first run, so after that launches go
                // straight to MainActivity.
                if (AppPreferences.Companion.isTipsShown()) {
                    activity.openActivity(MainActivity.class);
                } else {
                    activity.openActivity(TipActivity.class);
                }
                activity.finish();
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here means backgrounding the splash never opens the next screen. The next
        // onResume starts a new timer through the whole sequence again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When AppOpenManager says not to proceed, nothing is animated and no timer starts on this
        // resume.
        if (AppOpenManager.Companion.canProceed()) {
            ViewPropertyAnimator animator = ((ImageView) findViewById(ViewIds.imgBackGround)).animate();
            animator.setDuration(1000);
            animator.alpha(1);

            final SplashActivity activity = this;
            animator.withEndAction(() -> {
                activity.startSplashSequence();
            });
        }
    }

}
