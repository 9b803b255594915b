package com.zenralia.ambient.incall.extension;

parcelable GetCreditInfoResult;
