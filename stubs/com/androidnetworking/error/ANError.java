package com.androidnetworking.error;

/**
 * Stands in for com.androidnetworking.error.ANError (Fast Android Networking, not served): why a
 * request failed, a connection problem or a reply whose HTTP status is not 2xx.
 */
public class ANError extends Exception {

    /**
     * No getErrorCode or getErrorBody here, unlike the library.
     */
    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
