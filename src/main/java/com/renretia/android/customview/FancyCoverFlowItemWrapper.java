/*
 * Wraps one view, its first child, and grows below it to make room for a reflection. onMeasure
 * adds the gap and a share of the item's height, onLayout pins the item at the top, and
 * dispatchDraw paints a faded, flipped copy into the space below. Each setter requests layout
 * because it changes the measured height.
 */
package com.renretia.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one FancyCoverFlow item, sized like it, and draws its mirrored reflection below it when
 * reflection is enabled.
 */
public class FancyCoverFlowItemWrapper extends ViewGroup {
    private static final int REFLECTION_ALPHA = 0x50;
    private boolean reflectionEnabled;
    private float reflectionRatio;
    private int reflectionGap;

    public FancyCoverFlowItemWrapper(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setReflectionEnabled(boolean reflectionEnabled) {
        this.reflectionEnabled = reflectionEnabled;
        requestLayout();
    }

    public void setReflectionRatio(float reflectionRatio) {
        this.reflectionRatio = reflectionRatio;
        requestLayout();
    }

    public void setReflectionGap(int reflectionGap) {
        this.reflectionGap = reflectionGap;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View item = getChildAt(0);
        if (item == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        measureChild(item, widthMeasureSpec, heightMeasureSpec);
        int height = item.getMeasuredHeight();
        // E.g. a 200-pixel item with gap 20 and ratio 0.4 measures 200 + 20 + 80 = 300.
        if (reflectionEnabled) height += reflectionGap + (int) (height * reflectionRatio);
        setMeasuredDimension(item.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View item = getChildAt(0);
        if (item != null) item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View item = getChildAt(0);
        if (!reflectionEnabled || item == null) return;
        int height = item.getHeight();
        int top = height + reflectionGap;
        // The layer spans only the reflection area below the gap and is blended at
        // REFLECTION_ALPHA out of 255, so the flipped drawing is both clipped to that area and
        // faded.
        int save = canvas.saveLayerAlpha(0, top, getWidth(), getHeight(), REFLECTION_ALPHA);
        // Translating by top + height and then flipping sends item y to 420 - y with the numbers
        // above: y 200 lands at 220 and y 120 at 300, so only the item's lower 80 pixels show,
        // mirrored.
        canvas.translate(0, top + height);
        canvas.scale(1, -1);
        item.draw(canvas);
        // Undoes the translation and flip together with the layer, which is composited here.
        canvas.restoreToCount(save);
    }
}
