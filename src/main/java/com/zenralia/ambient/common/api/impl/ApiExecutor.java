package com.zenralia.ambient.common.api.impl;

import android.util.Log;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.internal.Checks;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Manages a queue of service calls generated from client-registered API implementations and
 * dispatches them from a single worker thread. Calls whose API or client is not registered yet
 * are held back until both have been registered.
 */
public final class ApiExecutor implements Executor {

    private static final String LOG_TAG = "ApiExecutor";

    public static final ApiExecutor INSTANCE = new ApiExecutor();

    /**
     * Constrains the queue capacity to avoid memory problems and unbounded queue growth
     */
    private static final int QUEUE_CAPACITY = 200;

    /**
     * The actual queue of API requests
     */
    private final LinkedBlockingQueue<ServiceCall> requestQueue = new LinkedBlockingQueue<>();
    /**
     * Calls whose API or client is not registered yet wait here. They count toward QUEUE_CAPACITY
     * together with requestQueue.
     */
    private final ConcurrentLinkedQueue<ServiceCall> overflowQueue = new ConcurrentLinkedQueue<>();

    private final Set<Api<?>> registeredApis =
            Collections.newSetFromMap(new ConcurrentHashMap<Api<?>, Boolean>());

    private final Set<AmbientApiClient> registeredClients =
            Collections.newSetFromMap(new ConcurrentHashMap<AmbientApiClient, Boolean>());

    private final Thread workerThread = new Thread("Ambient API Worker") {
        public final void run() {
            while (true) {
                try {
                    // Wait until a request is available, fetch it, and check if was canceled
                    // prior to execution
                    final ServiceCall request = requestQueue.take();

                    // A canceled call is dropped without running, and no result is scheduled for
                    // it here.
                    if (request.getPendingResult().isCanceled()) {
                        continue;
                    }

                    // Hold back requests whose API or client is not registered yet, they are
                    // requeued once both have been registered
                    if (!registeredApis.contains(request.getApi()) || !registeredClients
                            .contains(request.getClient())) {
                        // A held call runs only after a registerApi or registerClient adds
                        // something new and triggers a requeue. The requeue here catches one made
                        // between the check above and the add.
                        overflowQueue.add(request);
                        requeueOverflow();
                    } else {
                        request.run();
                    }
                } catch (InterruptedException ex) {
                    Log.w(LOG_TAG, "Worker thread interrupted while waiting for work", ex);
                }
            }
        }
    };

    /**
     * Singleton-only access
     */
    private ApiExecutor() {
        workerThread.start();
    }

    /**
     * Queues a service call; it is executed once its API and client are registered.
     * Runnables that are not service calls are ignored.
     *
     * @param runnable runnable to place in queue.
     */
    @Override
    public synchronized void execute(Runnable runnable) {
        Checks.checkNotNull(runnable, "request");

        if (!(runnable instanceof ServiceCall)) {
            return;
        }

        final ServiceCall request = (ServiceCall) runnable;
        // requestQueue itself is unbounded, and this check, made under the executor lock, enforces
        // the cap. With 200 calls already queued a new call fails, and from 100 queued onward each
        // enqueue logs a warning.
        final int queueSize = requestQueue.size() + overflowQueue.size();

        if (queueSize >= QUEUE_CAPACITY) {
            Log.e(LOG_TAG, "Failed to enqueue API request; queue is full.");
            request.failToEnqueue();
            return;
        } else if (queueSize >= QUEUE_CAPACITY - 100) {
            Log.w(LOG_TAG, "Request queue size is " + queueSize + ", max is " + QUEUE_CAPACITY);
        }

        requestQueue.add(request);
    }

    /**
     * Removes the specified runnable if it exists in the queue.
     *
     * @param runnable request to remove
     */
    public synchronized void removeRequest(Runnable runnable) {
        requestQueue.remove(runnable);
        overflowQueue.remove(runnable);
    }

    public synchronized void registerApi(Api<?> api) {
        // A requeue happens only when the set actually grew, so registering the same API again
        // does nothing.
        if (registeredApis.add(api)) {
            requeueOverflow();
        }
    }

    public synchronized void registerClient(AmbientApiClient client) {
        if (registeredClients.add(client)) {
            requeueOverflow();
        }
    }

    private synchronized void requeueOverflow() {
        ServiceCall call;
        LinkedList<ServiceCall> remainingCalls = new LinkedList<>();
        // Calls canceled while held are discarded. The rest go back to overflowQueue in their
        // original order.
        while ((call = overflowQueue.poll()) != null) {
            if (!call.getPendingResult().isCanceled()) {
                if (registeredApis.contains(call.getApi())
                        && registeredClients.contains(call.getClient())) {
                    requestQueue.add(call);
                } else {
                    remainingCalls.add(call);
                }
            }
        }
        overflowQueue.addAll(remainingCalls);
    }

    public synchronized void unregisterApi(Api<?> api) {
        registeredApis.remove(api);
    }

    public synchronized void unregisterClient(AmbientApiClient client) {
        registeredClients.remove(client);
    }
}
