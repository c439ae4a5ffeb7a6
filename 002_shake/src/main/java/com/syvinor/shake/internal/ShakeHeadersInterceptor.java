/*
 * Adds OS, platform, SDK version, app id and device id headers to each request passing through the
 * OkHttp chain. The platform, bundle id and device id are read from SdkState and preferences on
 * every request.
 */
package com.syvinor.shake.internal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ShakeHeadersInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request request = original.newBuilder()
                .addHeader("X-OS", "Android")
                .addHeader("X-PLATFORM", SdkState.getShakeInfo().getPlatform())
                .addHeader("X-SHAKE-VERSION", "17.2.2")
                .addHeader("X-APP-ID", SdkState.getBundleId())
                .addHeader("X-DEVICE-ID", getDeviceId())
                .build();

        return chain.proceed(request);
    }

    private String getDeviceId() {
        // The device id is the "app_uuid" string saved in the app's preferences.
        return PreferenceStore.getString(SdkState.getApplication(), "app_uuid");
    }
}
