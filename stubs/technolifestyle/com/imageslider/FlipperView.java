// Stand-in for the technolifestyle image slider's FlipperView (not served here): one slide, an image.
package technolifestyle.com.imageslider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class FlipperView extends FrameLayout {

    private final ImageView imageView;

    public FlipperView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public FlipperView setSlideBackgroundColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    /** Hands the slide's ImageView and the image to the caller, which draws it. */
    public FlipperView setImage(Drawable image, Function2<? super ImageView, ? super Drawable, Unit> binder) {
        binder.invoke(imageView, image);
        return this;
    }
}
