package com.zenralia.ambient.discovery.core;

import android.content.ComponentName;
import android.os.Bundle;

/** The core's nudge service: the nudge configurations of plugin components. */
interface INudgeService {
    Bundle getConfigurations(IBinder token, in ComponentName componentName);
    Map getAvailableNudgesForKey(IBinder token, String key);
    Bundle getConfigurationForKey(IBinder token, in ComponentName componentName, String key);
}
