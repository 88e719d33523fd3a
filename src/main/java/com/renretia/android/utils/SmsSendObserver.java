/*
 * Registers on the SMS content URI. On every change it queries sent messages dated at or after
 * start() and matches their addresses with PhoneNumberUtils.compare. A main-looper Handler
 * delivers both onChange and the timeout. finish is guarded by done, so the listener hears at most
 * one result, and finish also unregisters the observer and cancels the timeout.
 */
package com.renretia.android.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;

/**
 * Watches the SMS provider for a message sent to one number from start() on, for at most the given
 * time. Reports (true, position) when one is sent, or (false, position) when the time runs out,
 * and then stops watching.
 */
public class SmsSendObserver extends ContentObserver {

    public interface SmsSendListener {
        /**
         * position is returned unchanged from the constructor, so the caller can tell which of its
         * items the result is for.
         */
        void onSmsSendEvent(boolean smsSentEvent, int position);
    }

    private final Context context;
    private final SmsSendListener listener;
    private final String phoneNumber;
    private final long timeoutMillis;
    private final int position;
    private final Handler handler;
    private long startTime;
    /**
     * Set by the first finish; any change or timeout that arrives later is ignored.
     */
    private boolean done;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(false);
        }
    };

    public SmsSendObserver(Context context, SmsSendListener listener, String phoneNumber, long timeoutMillis, int position) {
        // With the main looper, onChange and the timeout run on the same thread, so done is never
        // read and written at the same time.
        this(context, listener, phoneNumber, timeoutMillis, position, new Handler(Looper.getMainLooper()));
    }

    private SmsSendObserver(Context context, SmsSendListener listener, String phoneNumber, long timeoutMillis, int position, Handler handler) {
        super(handler);
        // Only the application context is kept, because the observer stays registered beyond the
        // caller's call until finish.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.phoneNumber = phoneNumber;
        this.timeoutMillis = timeoutMillis;
        this.position = position;
        this.handler = handler;
    }

    public void start() {
        // Bounds the query: only messages dated at or after this moment count, so messages sent to
        // the number earlier never match.
        startTime = System.currentTimeMillis();
        // With descendants included, changes to any URI under the SMS provider also trigger
        // onChange.
        context.getContentResolver().registerContentObserver(Telephony.Sms.CONTENT_URI, true, this);
        handler.postDelayed(timeout, timeoutMillis);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!done && isSent()) {
            finish(true);
        }
    }

    private boolean isSent() {
        Cursor cursor = null;
        try {
            // Selects sent-type rows whose date is at or after startTime, and reads only their
            // address column.
            cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI,
                    new String[]{Telephony.Sms.ADDRESS},
                    Telephony.Sms.TYPE + " = ? AND " + Telephony.Sms.DATE + " >= ?",
                    new String[]{String.valueOf(Telephony.Sms.MESSAGE_TYPE_SENT), String.valueOf(startTime)}, null);
            while (cursor != null && cursor.moveToNext()) {
                // A loose number comparison, so formatting differences between the stored address
                // and phoneNumber can still match.
                if (PhoneNumberUtils.compare(phoneNumber, cursor.getString(0))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Without SMS read permission nothing can be seen; the timeout reports false.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    private void finish(boolean sent) {
        // The second of a success and a timeout that both fire ends here.
        if (done) {
            return;
        }
        done = true;
        // Removing the pending timeout keeps it from reporting false after a success.
        handler.removeCallbacks(timeout);
        context.getContentResolver().unregisterContentObserver(this);
        listener.onSmsSendEvent(sent, position);
    }
}
