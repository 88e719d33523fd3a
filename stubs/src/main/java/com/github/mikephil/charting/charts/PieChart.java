// Stand-in for the modified MPAndroidChart fork's PieChart: a View that draws the slices (a ring around a hole), their values and labels, and the points and "earned" texts in the centre.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * There is no touch handling, so tapping a slice never highlights it or shifts it out, which
 * MPAndroidChart does by default.
 */
public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint transparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint earnedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PieData data;
    private String description = "";
    private String centerPointsText;
    private String centerEarnedText;
    private boolean drawHole = true;
    private boolean holeTransparent;
    private boolean drawCenterText = true;
    private boolean drawSliceText = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    /** How much of the pie is drawn, 0 to 1; animateXY runs it up. */
    private float phase = 1f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint.setStyle(Paint.Style.STROKE);
        holePaint.setColor(Color.WHITE);
        transparentCirclePaint.setColor(Color.WHITE);
        transparentCirclePaint.setAlpha(100);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        pointsPaint.setTextAlign(Paint.Align.CENTER);
        earnedPaint.setTextAlign(Paint.Align.CENTER);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
        pointsPaint.setTextSize(dp(12f));
        earnedPaint.setTextSize(dp(12f));
        descriptionPaint.setTextSize(dp(9f));
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeTransparent = transparent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCirclePaint.setColor(color);
        transparentCirclePaint.setAlpha(100);
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** In percent of the pie's radius; drawn only when wider than the hole. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Turning the pie by touch; the stand-in has no touch handling, so it never turns. */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setCenterPointsText(String text) {
        centerPointsText = text;
        invalidate();
    }

    public void setCenterTextPointsTypeface(Typeface typeface) {
        pointsPaint.setTypeface(typeface);
    }

    /** In dp. */
    public void setCenterPointsTextSize(float size) {
        pointsPaint.setTextSize(dp(size));
    }

    public void setCenterPointsTextColor(int color) {
        pointsPaint.setColor(color);
    }

    public void setCenterEarnedText(String text) {
        centerEarnedText = text;
        invalidate();
    }

    public void setCenterTextEarnedTypeface(Typeface typeface) {
        earnedPaint.setTypeface(typeface);
    }

    public void setCenterTextEarnedColor(int color) {
        earnedPaint.setColor(color);
    }

    /** In dp. */
    public void setCenterEarnedTextSize(float size) {
        earnedPaint.setTextSize(dp(size));
    }

    /** Writes each slice's label (from PieData's x values) under its value. */
    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    public boolean isDrawSliceTextEnabled() {
        return drawSliceText;
    }

    /** Grows the slices round from the start angle over the longer of the two durations (ms). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // With no data this draws no pie and no "no data" text, unlike the library's Chart, but
        // the centre texts and description are still drawn.
        if (data != null) {
            PieDataSet set = data.getDataSet();
            float radius = Math.min(cx, cy) - dp(set.getSelectionShift());
            float hole = drawHole ? radius * holeRadius / 100f : 0f;
            drawSlices(canvas, set, cx, cy, radius, hole);
            if (drawHole) {
                if (!holeTransparent) {
                    canvas.drawCircle(cx, cy, hole, holePaint);
                }
                float circle = radius * transparentCircleRadius / 100f;
                if (circle > hole) {
                    transparentCirclePaint.setStyle(Paint.Style.STROKE);
                    transparentCirclePaint.setStrokeWidth(circle - hole);
                    canvas.drawCircle(cx, cy, (circle + hole) / 2f, transparentCirclePaint);
                }
            }
        }
        if (drawCenterText) {
            if (centerPointsText != null) {
                canvas.drawText(centerPointsText, cx, cy, pointsPaint);
            }
            if (centerEarnedText != null) {
                canvas.drawText(centerEarnedText, cx, cy - earnedPaint.ascent() + dp(2f), earnedPaint);
            }
        }
        if (!description.isEmpty()) {
            canvas.drawText(description, getWidth() - dp(10f), getHeight() - dp(10f), descriptionPaint);
        }
    }

    /** Each slice is an arc of a ring as thick as the pie radius less the hole. */
    private void drawSlices(Canvas canvas, PieDataSet set, float cx, float cy, float radius, float hole) {
        float total = set.getYValueSum();
        if (total <= 0f || radius <= 0f) {
            return;
        }
        float middle = (radius + hole) / 2f;
        RectF ring = new RectF(cx - middle, cy - middle, cx + middle, cy + middle);
        slicePaint.setStrokeWidth(radius - hole);
        valuePaint.setTextSize(dp(data.getValueTextSize()));
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTypeface(data.getValueTypeface());
        float angle = rotationAngle;
        for (int i = 0; i < set.getYVals().size(); i++) {
            float value = set.getYVals().get(i).getVal();
            float sweep = value / total * 360f * phase;
            if (sweep <= 0f) {
                continue;
            }
            float space = Math.min(set.getSliceSpace(), sweep / 2f);
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(ring, angle + space / 2f, sweep - space, false, slicePaint);
            double centre = Math.toRadians(angle + sweep / 2f);
            float x = cx + middle * (float) Math.cos(centre);
            float y = cy + middle * (float) Math.sin(centre);
            if (data.isDrawValuesEnabled()) {
                canvas.drawText(data.getFormattedValue(value), x, y, valuePaint);
            }
            if (drawSliceText && i < data.getXVals().size()) {
                canvas.drawText(data.getXVals().get(i), x, y + valuePaint.getTextSize(), valuePaint);
            }
            angle += sweep;
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
