package com.zenralia.ambient.df;

import android.os.Bundle;

/**
 * The core's data-fencing service: subscribes a publisher callback binder to filter ids; the reply
 * lists under "FailedFilterIds" the ids it could not subscribe.
 */
interface IDataFencingService {
    Bundle subscribe(IBinder token, in List<String> filterIds, IBinder callbackBinder);
}
