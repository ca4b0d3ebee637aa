/*
 * Writes all text parameters and then all files as multipart parts, adding up the exact body
 * length first so the connection can stream with a fixed length and report progress against it,
 * then hands the reply or an ANError to the listener on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for com.androidnetworking.common.ANRequest (Fast Android Networking, not served).
 * A multipart/form-data POST of text parameters and files, sent over HttpURLConnection on a
 * background thread; the listeners are called on the main thread.
 */
public class ANRequest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final Map<String, String> parameters;
    private final Map<String, File> files;
    private UploadProgressListener uploadProgressListener;

    private ANRequest(MultiPartBuilder builder) {
        url = builder.url;
        parameters = builder.parameters;
        files = builder.files;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        AndroidNetworking.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = send();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (final ANError error) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the body and answers the reply text of a 2xx reply.
     */
    private String send() throws ANError {
        String boundary = UUID.randomUUID().toString().replace("-", "");
        byte[] dashes = ("--" + boundary + "\r\n").getBytes(UTF_8);
        byte[] lineEnd = "\r\n".getBytes(UTF_8);
        byte[] end = ("--" + boundary + "--\r\n").getBytes(UTF_8);

        // Part headers and text values are made up front, so the body length is known before
        // sending and progress can be told against it.
        List<byte[]> parameterParts = new ArrayList<>();
        long total = end.length;
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            byte[] part = ("Content-Disposition: form-data; name=\"" + parameter.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + parameter.getValue()).getBytes(UTF_8);
            parameterParts.add(part);
            total += dashes.length + part.length + lineEnd.length;
        }
        List<byte[]> fileHeaders = new ArrayList<>();
        for (Map.Entry<String, File> file : files.entrySet()) {
            String type = URLConnection.guessContentTypeFromName(file.getValue().getName());
            byte[] header = ("Content-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName() + "\"\r\n"
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n")
                    .getBytes(UTF_8);
            fileHeaders.add(header);
            total += dashes.length + header.length + file.getValue().length() + lineEnd.length;
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(total);

            Progress progress = new Progress(total);
            OutputStream out = connection.getOutputStream();
            for (byte[] part : parameterParts) {
                progress.write(out, dashes);
                progress.write(out, part);
                progress.write(out, lineEnd);
            }
            int i = 0;
            for (File file : files.values()) {
                progress.write(out, dashes);
                progress.write(out, fileHeaders.get(i++));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        progress.sent(read);
                    }
                } finally {
                    in.close();
                }
                progress.write(out, lineEnd);
            }
            progress.write(out, end);
            out.close();

            int status = connection.getResponseCode();
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = body == null ? "" : read(body);
            // This stub passes a status outside 2xx to ANError only as one message string holding
            // the status and reply text, unlike the library, whose ANError gives the status code
            // and the error body on their own.
            if (status < 200 || status > 299) {
                throw new ANError("HTTP " + status + ": " + reply);
            }
            return reply;
        } catch (IOException e) {
            throw new ANError(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return new String(bytes.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Counts the bytes written and tells the upload progress listener on the main thread.
     */
    private class Progress {
        private final long total;
        private long sent;

        Progress(long total) {
            this.total = total;
        }

        void write(OutputStream out, byte[] bytes) throws IOException {
            out.write(bytes);
            sent(bytes.length);
        }

        void sent(int count) {
            sent += count;
            final UploadProgressListener listener = uploadProgressListener;
            if (listener == null) return;
            final long uploaded = sent;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(uploaded, total);
                }
            });
        }
    }

    /**
     * Collects the text parameters and files of a multipart upload.
     */
    public static class MultiPartBuilder {
        private final String url;
        private final Map<String, String> parameters = new LinkedHashMap<>();
        private final Map<String, File> files = new LinkedHashMap<>();

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            parameters.put(key, value);
            return this;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            files.put(key, file);
            return this;
        }

        /**
         * Requests cannot be cancelled here, so the tag names nothing anyone looks up.
         */
        public MultiPartBuilder setTag(Object tag) {
            return this;
        }

        /**
         * Every request starts at once on a thread of its own, so there is no queue to order.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
