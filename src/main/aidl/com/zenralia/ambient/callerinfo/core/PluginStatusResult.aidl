package com.zenralia.ambient.callerinfo.core;

parcelable PluginStatusResult;
parcelable PluginStatusResult.PluginBooleanResult;
parcelable PluginStatusResult.PluginCallerInfoResult;
