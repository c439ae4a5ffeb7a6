/*
 * Sends each OkHttp logging-interceptor line to Android's debug log under the tag "OkHttp".
 */
package com.syvinor.shake.internal;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String s) {
        Log.d("OkHttp", s);
    }
}
