/*
 * Draws a progress ring: a full circle in the unfinished colour, then an arc in the finished
 * colour whose sweep is progress / max of 360 degrees. The setters keep max above zero and clamp
 * progress into 0 to max, then invalidate so onDraw repaints.
 */
package com.renretia.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renretia.android.R;

/**
 * A ring that fills clockwise from its start angle in proportion to progress / max (rotate the
 * view to move the start).
 */
public class DonutProgress extends View {
    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max = 100;
    private int progress = 0;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = getResources().getDimension(R.dimen.donut_stroke_width);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(stroke);
        finishedPaint.setColor(getResources().getColor(R.color.donut_finished_color));
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(stroke);
        unfinishedPaint.setColor(getResources().getColor(R.color.donut_unfinished_color));
    }

    public void setMax(int max) {
        // Zero or negative values are ignored, so onDraw never divides by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is pulled in by half the stroke width because the stroke is centred on the path
        // and would otherwise be clipped at the view's edges.
        float inset = finishedPaint.getStrokeWidth() / 2;
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ring, 0, 360, false, unfinishedPaint);
        // Canvas angle 0 points to three o'clock; e.g. progress 25 of max 100 sweeps 90 degrees
        // clockwise to six o'clock.
        canvas.drawArc(ring, 0, 360f * progress / max, false, finishedPaint);
    }
}
