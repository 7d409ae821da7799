// Stand-in for SimpleRatingBar's BaseRatingBar (com.willy.ratingbar, not served here):
// a row of five stars; tapping star n sets the rating to n and tells the listener.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private float rating;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always five glyph stars here, with any star-count or star-drawable attributes ignored,
        // unlike the library, which reads them from the layout.
        for (int i = 1; i <= 5; i++) {
            TextView star = new TextView(context);
            star.setText("☆");
            star.setTextSize(28f);
            final int stars = i;
            star.setOnClickListener(v -> setRating(stars, true));
            addView(star);
        }
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float rating, boolean fromUser) {
        this.rating = rating;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(i < rating ? "★" : "☆");
        }
        if (listener != null) {
            listener.onRatingChange(this, rating, fromUser);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
