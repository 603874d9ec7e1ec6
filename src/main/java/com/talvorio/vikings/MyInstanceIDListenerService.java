package com.talvorio.vikings;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Play services calls onTokenRefresh when the instance ID token changes.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        // Clear the stored registration id and register again.
        VGWActivity.storeRegistrationId(this, "");
        VGWActivity.Register();
    }
}
