package com.zenralia.ambient.incall.util;

parcelable InCallProviderInfo;
