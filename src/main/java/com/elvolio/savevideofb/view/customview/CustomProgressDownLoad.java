/*
 * Draws a full ring as a track and, over it, an arc in the primary colour whose sweep is the
 * percent of a circle. The arc starts at the top and runs clockwise. setProcess clamps the value
 * and redraws; setBackGroundColor switches the shade of the track.
 */
package com.elvolio.savevideofb.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.elvolio.savevideofb.R;

/**
 * A ring that fills up with the download's percent.
 */
public class CustomProgressDownLoad extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int process;

    public CustomProgressDownLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(8f);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8f);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.c_primary));
        // Starts with the light track.
        setBackGroundColor(true);
    }

    public void setProcess(int process) {
        // Clamped to 0..100, so 150 draws a full ring and -5 draws none.
        this.process = Math.max(0, Math.min(process, 100));
        invalidate();
    }

    /** A light track on dark backgrounds, a dark one on light backgrounds. */
    public void setBackGroundColor(boolean light) {
        trackPaint.setColor(light ? Color.LTGRAY : Color.DKGRAY);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by 8 px, the stroke width, so the stroke centred on the oval stays inside the
        // view.
        bounds.set(8f, 8f, getWidth() - 8f, getHeight() - 8f);
        canvas.drawArc(bounds, 0f, 360f, false, trackPaint);
        // -90° is twelve o'clock, and 25 percent sweeps 90° to three o'clock.
        canvas.drawArc(bounds, -90f, 360f * process / 100f, false, progressPaint);
    }
}
