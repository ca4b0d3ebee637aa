package com.google.firebase.iid;

/**
 * Stands in for com.google.firebase.iid.InstanceIdResult (Firebase, not served in a fitting
 * version): the answer of FirebaseInstanceId.getInstanceId().
 */
public interface InstanceIdResult {

    String getToken();
}
