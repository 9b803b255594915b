package com.zenralia.ambient.df;

parcelable DeepContentDescriptor;
