package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Stands in for com.androidnetworking.interfaces.StringRequestListener (Fast Android Networking,
 * not served). Gets the reply body as text, or the failure, on the main thread.
 */
public interface StringRequestListener {

    void onResponse(String response);

    void onError(ANError anError);
}
