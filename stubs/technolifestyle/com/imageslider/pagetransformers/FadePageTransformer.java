// Stand-in for one of the technolifestyle image slider's page transformers (not served here):
// the slide leaving fades out while the next fades in.
package technolifestyle.com.imageslider.pagetransformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class FadePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
