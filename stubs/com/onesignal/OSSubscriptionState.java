/* Stand-in for the OneSignal push SDK (see OneSignal): the user id the service gave this device. */
package com.onesignal;

public class OSSubscriptionState {

    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
