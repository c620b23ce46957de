// Stand-in for Firebase Realtime Database's DatabaseReference. addValueEventListener fetches the
// node once as JSON (<base>/<path>.json) on a background thread and reports onDataChange, or
// onCancelled on failure, on the main thread, unless removeEventListener took the listener off
// before then.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {

    /**
     * Shared by all references, so removing a listener through any reference drops its pending
     * answer, while Firebase removes it only from the reference it was added to.
     */
    private static final Set<ValueEventListener> listening = Collections.synchronizedSet(new HashSet<ValueEventListener>());

    private final String baseUrl;
    private final String path;

    DatabaseReference(String baseUrl, String path) {
        this.baseUrl = baseUrl;
        this.path = path;
    }

    /**
     * Reads the node just once, while Firebase keeps the listener and calls onDataChange again on
     * every later change until it is removed.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listening.add(listener);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Object value = fetch();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listening.contains(listener)) {
                                listener.onDataChange(new DataSnapshot(path, value));
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listening.contains(listener)) {
                                listener.onCancelled(new DatabaseError(String.valueOf(e.getMessage())));
                            }
                        }
                    });
                }
            }
        }).start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listening.remove(listener);
    }

    private Object fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/" + path + ".json").openConnection();
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 becomes onCancelled with the status and path in the
            // message.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code + " for " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            Object value = new JSONTokener(out.toString("UTF-8")).nextValue();
            return value == JSONObject.NULL ? null : value;
        } finally {
            connection.disconnect();
        }
    }
}
