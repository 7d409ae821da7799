/*
 * Full-screen purchase offer that builds its whole layout in the constructor, fills feature icons
 * and a price-formatted text, starts an auto-cycling slide show, and wires subscribe and close.
 * Its outcome is published through the LiveData from getResult: TRUE after a successful purchase
 * callback, and FALSE when the user tries to close at least eight seconds after setup. Nothing in
 * the class dismisses the dialog, so the observer decides what to do with either value. A static
 * flag shared across instances lets only one be shown at a time.
 */
package com.elvolio.savevideofb.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.elvolio.savevideofb.R;
import com.elvolio.savevideofb.ViewIds;
import com.elvolio.savevideofb.model.action.Premium;
import com.smarttech.smarttechlibrary.billing.BillingHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.List;

import technolifestyle.com.imageslider.FlipperLayout;
import technolifestyle.com.imageslider.FlipperView;
import technolifestyle.com.imageslider.pagetransformers.FadePageTransformer;

public final class PayOneDialog extends AppCompatDialog {

    private static boolean showing;

    private final MutableLiveData<Boolean> resultLiveData;
    /**
     * Lazy wrapper whose provider returns resultLiveData itself, so getResult always hands out the
     * one object the click handlers write to.
     */
    private final Lazy lazyResult;

    private long lastShownTime;

    public PayOneDialog(Context context) {
        // Unlike the BaseDialog subclasses, this dialog does all its setup in the constructor, so
        // views are looked up right after setContentView rather than in onCreate.
        super(context, R.style.AppTheme_Dialog_Sub);
        resultLiveData = new MutableLiveData<>();
        lazyResult = LazyKt.lazy(new LazyResultProvider(this));

        lastShownTime = System.currentTimeMillis();
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();

        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(R.layout.dialog_pay_one);
        bindViews();
        loadSlides();

        setupClickListeners();
    }

    private void setupClickListeners() {
        findViewById(ViewIds.BIA_txt_subscribe)
                .setOnClickListener((v) -> onSubscribeClick(this, v));
        findViewById(ViewIds.BIA_btn_close)
                .setOnClickListener((v) -> onCloseClick(this, v));
    }

    private static void onSubscribeClick(PayOneDialog dialog, View view) {
        // A result is written only on success; on error the user sees a toast with the message,
        // the dialog stays open, and no value is posted.
        BillingHelper.Companion.purchase(dialog.getContext(), new BillingHelper.PurchaseCallback() {

            @Override
            public void onPurchased() {
                dialog.resultLiveData.setValue(Boolean.TRUE);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(dialog.getContext(), "Error! Message: " + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void onCloseClick(PayOneDialog dialog, View view) {
        dialog.tryClose();
    }

    /**
     * Builds five slides from drawable resources, each shown through a binder that gives the image
     * view a rounded outline background and clips to it before Glide loads the drawable. The pager
     * fades between pages, advances every two seconds and starts cycling at once.
     */
    private void loadSlides() {
        List<Premium> premiums = new ArrayList<>();
        premiums.add(new Premium("", R.drawable.img_sub_1));
        premiums.add(new Premium("", R.drawable.img_sub_2));
        premiums.add(new Premium("", R.drawable.img_sub_3));
        premiums.add(new Premium("", R.drawable.img_sub_4));
        premiums.add(new Premium("", R.drawable.img_sub_5));
        ((FlipperLayout) findViewById(ViewIds.BIA_sliders)).setPageTransformer(false, new FadePageTransformer());
        ArrayList<FlipperView> slides = new ArrayList<>();

        for (Premium item : premiums) {
            FlipperView slide = new FlipperView(getContext());
            slide.setSlideBackgroundColor(0)
                    .setImage(ContextCompat.getDrawable(getContext(), item.getRes()), new Function2() {

                        public final void bindImage(ImageView imageView, Drawable image) {
                            imageView.setBackgroundResource(R.drawable.round_outline);
                            imageView.setClipToOutline(true);
                            Glide.with(getContext())
                                    .load(image)
                                    .into(imageView);
                        }

                        // Adapts the untyped Kotlin function interface to bindImage; returning
                        // Unit satisfies the function's return type.
                        @Override
                        public Object invoke(Object p1, Object p2) {
                            bindImage((ImageView) p1, (Drawable) p2);
                            return Unit.INSTANCE;
                        }
                    });
            slides.add(slide);

        }
        ((FlipperLayout) findViewById(ViewIds.BIA_sliders))
                .setScrollTimeInSec(2);
        ((FlipperLayout) findViewById(ViewIds.BIA_sliders))
                .addFlipperViewList(slides);
        ((FlipperLayout) findViewById(ViewIds.BIA_sliders)).startAutoCycle();
        // Restamps the close timer after the slides are set up, so the eight seconds run from here
        // rather than from the earlier stamp in the constructor.
        lastShownTime = System.currentTimeMillis();
    }

    private void bindViews() {
        ImageView btnClose = findViewById(ViewIds.BIA_btn_close);
        loadImage(btnClose, R.drawable.ic_cancel);


        ImageView img1 = findViewById(ViewIds.BIA_img_1);
        loadImage(img1, R.drawable.ic_remove_ads);

        ImageView img2 = findViewById(ViewIds.BIA_img_2);
        loadImage(img2, R.drawable.ic_download_hd);

        ImageView img3 = findViewById(ViewIds.BIA_img_3);
        loadImage(img3, R.drawable.ic_audio_white);

        ImageView img4 = findViewById(ViewIds.BIA_img_4);
        loadImage(img4, R.drawable.ic_assistive_touch_white);

        ImageView img5 = findViewById(ViewIds.BIA_img_5);
        loadImage(img5, R.drawable.ic_unlock);

        TextView contentView = findViewById(ViewIds.BIA_txt_content_2);
        String string = getContext().getString(R.string.content_pro);
        // The content_pro format string receives the price reported by BillingHelper.
        String content = String.format(string, BillingHelper.Companion.getPrice());
        contentView.setText(content);
    }

    private void loadImage(ImageView imageView, int res) {
        Glide.with(getContext()).load(res).into(imageView);
    }

    // Closing is only reported once the dialog has been open for at least eight seconds.
    private void tryClose() {
        // Example: with a setup stamp at 1000 ms, a close tap at 6000 ms gives 5000, which is
        // below 8000, so nothing happens; a tap at 9500 gives 8500 and posts FALSE.
        if (System.currentTimeMillis() - lastShownTime >= 8000)
            resultLiveData.setValue(Boolean.FALSE);
    }

    @Override
	public void dismiss() {
        showing = false;
        super.dismiss();
    }

    public LiveData<Boolean> getResult() {
        return (LiveData<Boolean>) lazyResult.getValue();
    }

    /**
     * Replaces the default back handling, so back never dismisses the dialog directly and only
     * goes through the same timed check as the close button.
     */
    @Override
	public void onBackPressed() {
        tryClose();
    }

    @Override
    public void show() {
        if (!showing) {
            showing = true;
            super.show();
        }
    }

    private static final class LazyResultProvider implements Function0<MutableLiveData<Boolean>> {

        private final PayOneDialog instance;

        LazyResultProvider(PayOneDialog instance) {
            this.instance = instance;
        }

        @Override
        public final MutableLiveData<Boolean> invoke() {
            return instance.resultLiveData;
        }
    }

    public static final Factory factory = new Factory();

    public static final class Factory {

        private Factory() {}

        public PayOneDialog create(Context context) {
            return new PayOneDialog(context);
        }
    }
}
