package com.vk.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the VK SDK's log-in activity (the VK service is not rebuilt here): it cannot sign
 * in, so it closes at once with RESULT_CANCELED, which VKSdk.onActivityResult reports as a
 * cancelled log-in.
 */
public class VKServiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
