package com.zenralia.ambient.analytics;

parcelable Event;
