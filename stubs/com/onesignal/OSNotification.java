/* Stand-in for the OneSignal push SDK (see OneSignal): a push that arrived. */
package com.onesignal;

public class OSNotification {
}
