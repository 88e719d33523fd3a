/*
 * Places child views around a circle and turns the circle by drag. The angle field alone fixes
 * every child's position: a drag changes it and calls requestLayout, and onLayout turns it back
 * into positions. The touch handlers share the down point, the last touch angle and the rotating
 * flag, which startTouch resets on each ACTION_DOWN. A drag that is released or cancelled goes
 * through finishRotation, which snaps the angle to a multiple of 360 / child count.
 */
package com.renretia.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a circle, the first one at the top. Dragging turns the circle;
 * when the finger lifts, it settles with the nearest child at the top and tells the
 * OnRotationFinishedListener. A tap inside the ring tells the OnCenterClickListener.
 */
public class CircleLayout extends ViewGroup {

    public interface OnCenterClickListener {
        void onCenterClick();
    }

    public interface OnRotationFinishedListener {
        void onRotationFinished(View view, String rotation);
    }

    private OnCenterClickListener onCenterClickListener;
    private OnRotationFinishedListener onRotationFinishedListener;
    /** Angle of the first child, in degrees clockwise from the top. */
    private float angle = 0;
    /**
     * touchAngle is the finger's angle at the last handled event; downX and downY hold the
     * ACTION_DOWN point that touchSlop is measured from.
     */
    private float touchAngle, downX, downY;
    /**
     * Set once a drag passes the slop; after that every move turns the circle without testing the
     * slop again.
     */
    private boolean rotating;
    private final int touchSlop;

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnCenterClickListener(OnCenterClickListener listener) {
        onCenterClickListener = listener;
    }

    public void setOnRotationFinishedListener(OnRotationFinishedListener listener) {
        onRotationFinishedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) return;
        float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // The child's larger side is taken off the view's smaller side so the child stays
            // inside; e.g. in a 400 x 600 view an 80 x 60 child gets radius (400 - 80) / 2 = 160.
            float radius = (Math.min(getWidth(), getHeight()) - Math.max(w, h)) / 2f;
            // Angles run clockwise from the top, so sin gives the horizontal offset and minus cos
            // the vertical one; with angle 0 the first child above is laid out at x = 200 - 40 =
            // 160, y = 300 - 160 - 30 = 110.
            double radians = Math.toRadians(angle + 360f * i / count);
            int x = Math.round(centerX + radius * (float) Math.sin(radians) - w / 2f);
            int y = Math.round(centerY - radius * (float) Math.cos(radians) - h / 2f);
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only moves past the slop are taken from the children, so taps still reach them; the down
        // point is recorded here because when a child takes ACTION_DOWN, onTouchEvent never sees
        // it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) startTouch(event);
        return event.getAction() == MotionEvent.ACTION_MOVE && movedPastSlop(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The first turning move is measured from the down point's angle, so the distance
                // covered inside the slop still turns the circle.
                if (rotating || movedPastSlop(event)) {
                    rotating = true;
                    float now = angleOf(event.getX(), event.getY());
                    angle += now - touchAngle;
                    touchAngle = now;
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (rotating) {
                    finishRotation();
                } else if (onCenterClickListener != null && isInCenter(event.getX(), event.getY())) {
                    onCenterClickListener.onCenterClick();
                }
                rotating = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (rotating) finishRotation();
                rotating = false;
                return true;
        }
        return false;
    }

    private void startTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        touchAngle = angleOf(downX, downY);
        rotating = false;
    }

    private boolean movedPastSlop(MotionEvent event) {
        return Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
    }

    /** Angle of a point about the centre, in degrees clockwise from the top. */
    private float angleOf(float x, float y) {
        // The horizontal offset is passed first and the upward offset second, so a point straight
        // above the centre gives 0 and one to its right gives 90.
        return (float) Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
    }

    private boolean isInCenter(float x, float y) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        // The ring is the first child's larger side; e.g. a 400-wide view with 80-wide children
        // accepts taps closer than 200 - 80 = 120 to the centre, and with no children the whole
        // inscribed circle counts.
        float ring = child == null ? 0 : Math.max(child.getWidth(), child.getHeight());
        return Math.hypot(x - getWidth() / 2f, y - getHeight() / 2f) < (Math.min(getWidth(), getHeight()) / 2f - ring);
    }

    /** Settles the nearest child at the top and reports it with the circle's angle. */
    private void finishRotation() {
        int count = getChildCount();
        if (count == 0) return;
        float step = 360f / count;
        // Rounds to the nearest whole step and wraps into 0 to 360; e.g. 4 children (step 90) and
        // angle 100 give steps 1 and angle 90, while angle -100 gives steps -1 and angle 270.
        int steps = Math.round(angle / step);
        angle = ((steps * step) % 360 + 360) % 360;
        requestLayout();
        // Child i is at the top when angle + i * step is a multiple of 360, so i = -steps mod
        // count; steps 1 with 4 children picks child 3 (90 + 270 = 360), steps -1 picks child 1.
        View top = getChildAt(((-steps) % count + count) % count);
        if (onRotationFinishedListener != null) onRotationFinishedListener.onRotationFinished(top, String.valueOf(angle));
    }
}
