/*
 * Builder collects the activity, the target view and two optional listeners, and register installs
 * a ZoomTouchListener as the target's touch listener. Every touch event goes to a
 * ScaleGestureDetector, and to a GestureDetector only while no zoom is shown. The zoomed field is
 * the state the callbacks share: onScaleBegin creates it with the overlay picture, onScale scales
 * and moves it, and an up or cancel event removes it and sets it back to null. Either listener may
 * be null, and every call to one checks for that first.
 */
package com.renretia.android.zoomy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Pinch-zoom for a view: while two fingers pinch it, a picture of the view is shown over the
 * whole window (in the activity's decor view), scaled and moved with the fingers, and the view
 * itself is hidden; lifting the fingers puts it back. Single-finger taps and swipes on the view go
 * to the TapListener.
 */
public class Zoomy {
    /**
     * Upper bound of the clamp in onScale, with 1 as the lower bound: at scale 4 a factor of 1.5
     * gives 6, which is cut to 5.
     */
    private static final float MAX_SCALE = 5f;
    /**
     * Minimum fling length in pixels along the longer axis; a fling shorter than this in both
     * directions reports no swipe.
     */
    private static final int SWIPE_DISTANCE = 100;

    public static class Builder {
        private final Activity activity;
        private View target;
        private TapListener tapListener;
        private ZoomListener zoomListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        public Builder tapListener(TapListener tapListener) {
            this.tapListener = tapListener;
            return this;
        }

        public Builder zoomListener(ZoomListener zoomListener) {
            this.zoomListener = zoomListener;
            return this;
        }

        /**
         * The target must be set first, or this throws a NullPointerException; the new listener
         * replaces any touch listener the target already had.
         */
        public void register() {
            target.setOnTouchListener(new ZoomTouchListener(activity, target, tapListener, zoomListener));
        }
    }

    private static class ZoomTouchListener extends GestureDetector.SimpleOnGestureListener
            implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
        private final Activity activity;
        private final View target;
        private final TapListener tapListener;
        private final ZoomListener zoomListener;
        private final GestureDetector gestureDetector;
        private final ScaleGestureDetector scaleDetector;
        private ImageView zoomed;
        /**
         * Meaningful only while zoomed is non-null; startZoom sets all three at the start of each
         * pinch.
         */
        private float scale, startFocusX, startFocusY;

        ZoomTouchListener(Activity activity, View target, TapListener tapListener, ZoomListener zoomListener) {
            this.activity = activity;
            this.target = target;
            this.tapListener = tapListener;
            this.zoomListener = zoomListener;
            gestureDetector = new GestureDetector(activity, this);
            scaleDetector = new ScaleGestureDetector(activity, this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The scale detector sees every event, including those during a zoom, so it can keep
            // following the pinch.
            scaleDetector.onTouchEvent(event);
            // With two or more fingers down, the parents are asked not to take the gesture over;
            // endZoom withdraws this request.
            if (event.getPointerCount() > 1) v.getParent().requestDisallowInterceptTouchEvent(true);
            // Taps and flings are not looked for while the overlay is shown, so a pinch is never
            // reported as a swipe.
            if (zoomed == null) gestureDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            // Only the last finger's up or a cancel ends the zoom; lifting one finger of two sends
            // ACTION_POINTER_UP, so the zoom stays on.
            if (zoomed != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) endZoom();
            // Every event is consumed, so the rest of the gesture keeps coming to this listener.
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (tapListener != null) tapListener.onMotionDown(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (tapListener != null) tapListener.onTap(target);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event of a fling can be null, and then no swipe is reported.
            if (tapListener == null || e1 == null) return false;
            float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
            // Example: dx -150 and dy 40 pass the 100 check, and since the horizontal distance is
            // larger and dx is negative, onSwipeLeft runs. With dx 60 and dy 80 nothing is
            // reported. When the two distances are equal, the vertical branch is taken.
            if (Math.max(Math.abs(dx), Math.abs(dy)) < SWIPE_DISTANCE) return false;
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx > 0) tapListener.onSwipeRight(); else tapListener.onSwipeLeft();
            } else {
                if (dy > 0) tapListener.onSwipeBottom(); else tapListener.onSwipeTop();
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A zoom starts only when none is shown and the target has a laid-out size, because a
            // bitmap cannot have a zero side. Returning false keeps onScale from being called,
            // which is why onScale can use zoomed without a null check.
            if (zoomed == null && target.getWidth() > 0 && target.getHeight() > 0) startZoom(detector);
            return zoomed != null;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor multiplies the running scale and the result is clamped to between 1 and
            // MAX_SCALE, so the picture never shrinks below the view's own size.
            scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
            zoomed.setScaleX(scale);
            zoomed.setScaleY(scale);
            // The translation is how far the focus has moved since the pinch began. Because the
            // pivot is that starting focus, the picture grows around where the fingers first met
            // and then follows them.
            zoomed.setTranslationX(detector.getFocusX() - startFocusX);
            zoomed.setTranslationY(detector.getFocusY() - startFocusY);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }

        private void startZoom(ScaleGestureDetector detector) {
            // Snapshot of what the target draws now, at its own size; the overlay shows only this
            // picture, not the live view.
            Bitmap picture = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
            target.draw(new Canvas(picture));
            int[] location = new int[2];
            // The target's position in the window becomes the overlay's margins, so at scale 1 the
            // picture lies exactly over the target.
            target.getLocationInWindow(location);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
            params.leftMargin = location[0];
            params.topMargin = location[1];
            zoomed = new ImageView(activity);
            zoomed.setImageBitmap(picture);
            startFocusX = detector.getFocusX();
            startFocusY = detector.getFocusY();
            // The detector's focus is in the target's coordinates. The overlay has the target's
            // size and position, so the same numbers mark the same point on it.
            zoomed.setPivotX(startFocusX);
            zoomed.setPivotY(startFocusY);
            scale = 1f;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(zoomed, params);
            // INVISIBLE keeps the target's place in the layout, so the views around it do not move
            // while the copy is shown.
            target.setVisibility(View.INVISIBLE);
            if (zoomListener != null) zoomListener.onViewStartedZooming(target);
        }

        private void endZoom() {
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(zoomed);
            zoomed = null;
            target.setVisibility(View.VISIBLE);
            target.getParent().requestDisallowInterceptTouchEvent(false);
            if (zoomListener != null) zoomListener.onViewEndedZooming(target);
        }
    }
}
