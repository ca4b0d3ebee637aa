package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for com.androidnetworking.AndroidNetworking (Fast Android Networking, not served).
 * Builds multipart uploads that ANRequest sends over HttpURLConnection, each on a thread of its
 * own, so requests start at once in the order they are made.
 */
public class AndroidNetworking {

    private static ExecutorService executor;

    /**
     * Sets up the threads requests run on; called once by the application before any request.
     */
    public static void initialize(Context context) {
        synchronized (AndroidNetworking.class) {
            // Unbounded, unlike the library's fixed-size pool that queues requests by Priority.
            if (executor == null) executor = Executors.newCachedThreadPool();
        }
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    /**
     * Runs a request's network work off the main thread.
     */
    public static void execute(Runnable request) {
        executor.execute(request);
    }
}
