package com.zenralia.ambient.callerinfo.extension;

parcelable LookupRequest;
