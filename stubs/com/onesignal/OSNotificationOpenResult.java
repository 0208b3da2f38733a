/* Stand-in for the OneSignal push SDK (see OneSignal): a push that the user opened. */
package com.onesignal;

public class OSNotificationOpenResult {
}
