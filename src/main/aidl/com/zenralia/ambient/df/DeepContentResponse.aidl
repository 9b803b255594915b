package com.zenralia.ambient.df;

parcelable DeepContentResponse;
