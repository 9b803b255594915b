package com.zenralia.ambient.auth;

parcelable UserInfoImpl;
