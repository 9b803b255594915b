package com.zenralia.ambient.common.api.impl;

import android.content.Context;
import android.os.RemoteException;

import com.zenralia.ambient.common.api.AmbientApiClient;
import com.zenralia.ambient.common.api.AmbientException;
import com.zenralia.ambient.common.api.Api;
import com.zenralia.ambient.internal.Checks;

/**
 * General purpose Api implemented by Ambient developers. Provides some benefit over implementing
 * an Api from scratch. The developer should simply extend this class and implement whatever
 * methods they would like their clients to call.
 *
 */
public abstract class AbstractApi<O extends Api.ApiOptions> extends ApiCallDispatcher<O> {
    /**
     * Global application context
     */
    private Context appContext;

    @Override
    public void connect(AmbientApiClient client, O options) {
        // appContext also serves as a registered-once flag, so the API is registered with the
        // executor only on its first connect. A null app context throws at this point.
        if (appContext == null) {
            appContext = Checks.checkNotNull(client.getAppContext());
            ApiExecutor.INSTANCE.registerApi(this);
        }

        // The API reports connected synchronously, from inside the client's lock. The client fills
        // connectingApis before calling connect, so this report cannot empty the set early.
        client.onApiConnectedOrUnavailable(
                this, AmbientApiClient.ApiConnectionStatus.API_CONNECTED);
    }

    @Override
    public void disconnect(AmbientApiClient client) {

    }

    /**
     * Call that provides its own PendingResult by default.
     *
     * @param <R> Type of result which this call will produce
     */
    protected abstract class ClientCall<R extends StatusResult> extends ServiceCall<Object, R> {

        /**
         * Creates a new ClientCall for the specified client which is waiting on the given result
         * and monitors for disconnection.
         *
         * @param client client that is waiting on a result
         * @param result new Result instance to operate on
         */
        public ClientCall(AmbientApiClient client, R result) {
            super(AbstractApi.this, client, result);
        }

        /**
         * @return the application context of the owning api
         */
        private Context getContext() {
            return appContext;
        }

        @Override
        protected Object getInterface() {
            // The app context serves as the service interface, so run receives it as callService.
            // It is null until this API first connects.
            return appContext;
        }
    }

    /**
     * Marks the {@link com.zenralia.ambient.common.api.PendingResult} as completed upon execution.
     */
    protected abstract class SimpleCall extends ClientCall<StatusResult> {

        protected SimpleCall(AmbientApiClient client) {
            super(client, new StatusResult());
        }

        private static void noOp() throws RemoteException, AmbientException {
        }

        /**
         * Service call which will complete the operation, or in this case fail to do so.
         */
        protected abstract void perform() throws RemoteException, AmbientException;

        @Override
        public void run(Object callService, StatusResult result)
                throws RemoteException, AmbientException {
            perform();
        }
    }
}
