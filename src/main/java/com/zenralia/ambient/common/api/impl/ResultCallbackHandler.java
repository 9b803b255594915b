/*
 * Carries result deliveries for one PendingResultImpl on the looper passed in, since each
 * PendingResultImpl builds its own handler. A WHAT_DELIVER_RESULT message and a delayed
 * WHAT_TIMEOUT message race. Whichever is handled first removes the other kind from this handler's
 * queue, and the claim in deliverResult lets only one delivery reach the callback.
 */
package com.zenralia.ambient.common.api.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenralia.ambient.common.api.Result;

/**
 * ResultCallbackHandler
 *
 * Handler for managing ResultCallback and timeout events
 *
 */
final class ResultCallbackHandler<R extends Result> extends Handler {

    private static final String TAG = "ResultCallbackHandler";
    public static final int WHAT_DELIVER_RESULT = 1;
    public static final int WHAT_TIMEOUT =  2;

    public ResultCallbackHandler(Looper looper) {
        super(looper);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public final void handleMessage(Message msg) {
        PendingResultImpl.ResultNotifier notifier = (PendingResultImpl.ResultNotifier) msg.obj;
        switch(msg.what) {
            case WHAT_DELIVER_RESULT:
                // Drops the pending timeout so it cannot later override the result; passing null
                // keeps the status already set on the result.
                removeMessages(WHAT_TIMEOUT);
                notifier.deliverResult(null);
                break;
            case WHAT_TIMEOUT:
                // Discards queued deliveries; the notifier then stamps ApiStatus(15) onto the
                // result before calling back.
                removeMessages(WHAT_DELIVER_RESULT);
                notifier.deliverResult(new ApiStatus(15));
                break;
            default :
                break;
        }
    }

    @SuppressWarnings("unchecked")
    public final void enqueueResult(PendingResultImpl.ResultNotifier notifier) {
        Message msg = new Message();
        msg.what = WHAT_DELIVER_RESULT;
        msg.obj = notifier;
        sendMessage(msg);
    }

    @SuppressWarnings({"unused", "unchecked"})
    private void enqueueTimeout(PendingResultImpl.ResultNotifier notifier, long delay) {
        Message msg = new Message();
        msg.what = WHAT_TIMEOUT;
        msg.obj = notifier;
        sendMessageDelayed(msg, delay);
    }
}
