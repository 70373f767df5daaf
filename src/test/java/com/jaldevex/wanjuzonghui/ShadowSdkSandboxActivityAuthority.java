package com.jaldevex.wanjuzonghui;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part, not the app's: on SDK 35 Robolectric lacks the package manager call that
 * ActivityThread makes for LocalActivityManager.startActivity, so the tab shells could not embed
 * their tabs. No intent is a sandbox activity's here.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
        isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    /**
     * Replaces the static method. Answering false for every intent keeps each tab on the ordinary
     * activity path when a shell embeds it.
     */
    @Implementation
    public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
