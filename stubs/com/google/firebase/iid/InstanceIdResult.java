/*
 * Stand-in for Firebase Instance ID's result, not the real client.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
