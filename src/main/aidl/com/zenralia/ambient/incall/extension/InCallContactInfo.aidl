package com.zenralia.ambient.incall.extension;

parcelable InCallContactInfo;
