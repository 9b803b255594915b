package com.zenralia.ambient.df;

import com.zenralia.ambient.df.DeepContentDescriptor;
import com.zenralia.ambient.df.DeepContentResponse;

/**
 * The app's stream service, bound by the core: asks the publisher behind callbackBinder for deep
 * content and fills response with its streams; answers 0 or an error code.
 */
interface IStreamInitiatorService {
    int getDeepContent(in DeepContentDescriptor descriptor, IBinder callbackBinder,
            out DeepContentResponse response);
}
