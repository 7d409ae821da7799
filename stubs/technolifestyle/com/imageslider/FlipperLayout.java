// Stand-in for the technolifestyle image slider's FlipperLayout (not served here):
// a pager of slides that moves to the next slide every few seconds.
package technolifestyle.com.imageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class FlipperLayout extends FrameLayout {

    private final ViewPager pager;
    private final List<FlipperView> slides = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int scrollTimeInSec = 3;

    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            if (!slides.isEmpty()) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size());
            }
            handler.postDelayed(this, scrollTimeInSec * 1000L);
        }
    };

    public FlipperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return slides.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View slide = slides.get(position);
                container.addView(slide);
                return slide;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setPageTransformer(boolean reverseDrawingOrder, ViewPager.PageTransformer transformer) {
        pager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }

    public void addFlipperViewList(List<FlipperView> views) {
        slides.addAll(views);
        pager.getAdapter().notifyDataSetChanged();
    }

    public void startAutoCycle() {
        handler.removeCallbacks(flip);
        handler.postDelayed(flip, scrollTimeInSec * 1000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(flip);
        super.onDetachedFromWindow();
    }
}
