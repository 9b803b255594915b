package com.zenralia.ambient.discovery.nudge;

parcelable Nudge;
