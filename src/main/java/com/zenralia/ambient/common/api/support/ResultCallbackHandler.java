/*
 * Runs result callbacks on the thread of a given Looper. A result message hands its callback null,
 * a timeout message hands it a new Status, and whichever message is handled removes the pending
 * messages of the other kind, so normally only one of them reaches a callback.
 */
package com.zenralia.ambient.common.api.support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenralia.ambient.common.api.Result;

final class ResultCallbackHandler<R extends Result> extends Handler
{
    private static final String TAG = "ResultCallbackHandler";

    public static final int MSG_RESULT = 1;
    public static final int MSG_TIMEOUT = 2;

    /**
     * Every callback is delivered on the thread running this looper.
     */
    public ResultCallbackHandler(Looper looper)
    {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        ResultCallbacks.ResultCallback callback = (ResultCallbacks.ResultCallback)msg.obj;
        switch (msg.what) {

        case MSG_RESULT:
            // removeMessages(what) drops every pending message of that kind on this handler,
            // whatever callback it carries.
            removeMessages(MSG_TIMEOUT);
            callback.deliverResult(null);
            return;

        case MSG_TIMEOUT:
            removeMessages(MSG_RESULT);
            callback.deliverResult(new Status(15));
            break;

        default:
            break;
        }
    }

    public final void sendResult(ResultCallbacks.ResultCallback callback)
    {
        Message message = new Message();
        message.what = MSG_RESULT;
        message.obj = callback;
        sendMessage(message);
    }

    private void sendTimeout(ResultCallbacks.ResultCallback callback, long delay)
    {
        Message message = new Message();
        message.what = MSG_TIMEOUT;
        message.obj = callback;
        sendMessageDelayed(message, delay);
    }

}
