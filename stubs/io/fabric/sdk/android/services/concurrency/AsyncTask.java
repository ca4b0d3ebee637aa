package io.fabric.sdk.android.services.concurrency;

/**
 * Stands in for io.fabric.sdk.android.services.concurrency.AsyncTask (Fabric SDK, not served):
 * the framework's AsyncTask, doInBackground on a worker thread and onPostExecute on the main
 * thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
