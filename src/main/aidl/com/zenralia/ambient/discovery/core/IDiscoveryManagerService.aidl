package com.zenralia.ambient.discovery.core;

import com.zenralia.ambient.discovery.nudge.Nudge;

/** The core's discovery manager: publishes, checks and cancels a client's nudges. */
interface IDiscoveryManagerService {
    boolean publishNudge(IBinder token, in Nudge nudge);
    boolean canPublishNudge(IBinder token, in Nudge nudge);
    boolean cancelNudge(IBinder token, String key);
}
