/*
 * A zero-width, full-height popup with adjustResize is shrunk by the keyboard when it opens. Each
 * resize fires the popup's global layout listener, and reportKeyboardHeight compares the screen
 * height with the bottom of the visible frame. The call order is: construct, set the observer,
 * call start once the activity's content view is attached, and call close when done.
 */
package com.renretia.android.utils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard's height with an invisible full-height popup that the keyboard resizes,
 * and reports each layout of it, with the orientation, to the KeyboardHeightObserver (0 when the
 * keyboard is hidden).
 */
public class KeyboardHeightProvider extends PopupWindow {

    private final Activity activity;
    private final View popupView;
    private KeyboardHeightObserver observer;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        // ADJUST_RESIZE makes the keyboard shrink this popup's window, which moves the bottom of
        // its visible frame.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Zero width keeps the popup from covering any of the activity.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                reportKeyboardHeight();
            }
        });
    }

    /**
     * Shows the popup over the activity; call once its content view is laid out.
     */
    public void start() {
        View parent = activity.findViewById(android.R.id.content);
        // Before the content view is attached there is no window token to show against, so nothing
        // happens and start must be called again later.
        if (!isShowing() && parent.getWindowToken() != null) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    public void close() {
        // The observer is cleared first, so layouts during dismissal report nothing.
        observer = null;
        dismiss();
    }

    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private void reportKeyboardHeight() {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        Rect visible = new Rect();
        popupView.getWindowVisibleDisplayFrame(visible);
        if (observer != null) {
            // For example, a 1920-pixel-tall screen with a visible bottom at 1100 reports 820; a
            // negative difference is clamped to 0.
            observer.onKeyboardHeightChanged(Math.max(0, screenSize.y - visible.bottom),
                    activity.getResources().getConfiguration().orientation);
        }
    }
}
