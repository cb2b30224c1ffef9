/*
 * Holds what the speech managers share: a logging wrapper that any manager can be put behind, and
 * a blocking HTTP call that returns the server's answer as UTF-8 text. The wrapper logs each call
 * before passing it on, so a caller sees the manager's own results and exceptions.
 */
package com.baidu.speech;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** What the managers share: call logging, and the HTTP requests to Baidu's servers. */
public class EventContext {

    private static final String TAG = "EventContext";

    private final Context context;

    public EventContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the manager behind a proxy of all its interfaces that logs each call under the prefix,
     * then makes it.
     */
    public Object loggerIt(final Object manager, final String prefix) {
        // Collects the interfaces of the class and of every superclass, so interfaces that are
        // only inherited are proxied too.
        List<Class<?>> interfaces = new ArrayList<>();
        for (Class<?> type = manager.getClass(); type != null; type = type.getSuperclass()) {
            Collections.addAll(interfaces, type.getInterfaces());
        }
        return Proxy.newProxyInstance(manager.getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]),
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        StringBuilder call = new StringBuilder(prefix).append(method.getName());
                        for (Object arg : args == null ? new Object[0] : args) {
                            // Byte arrays are logged by length only. For example, with prefix
                            // "asr." the call send("asr.start", "{}", null, 0, 0) logs "asr.send
                            // asr.start {} null 0 0".
                            call.append(' ').append(arg instanceof byte[] ? "byte[" + ((byte[]) arg).length + "]" : arg);
                        }
                        Log.d(TAG, call.toString());
                        try {
                            return method.invoke(manager, args);
                        } catch (InvocationTargetException e) {
                            // Rethrows the manager's own exception, so callers never see the
                            // reflection wrapper.
                            throw e.getCause();
                        }
                    }
                });
    }

    public String join(List<String> parts, String separator) {
        return String.join(separator, parts);
    }

    /** Sends the body with the headers (a POST, or a GET when post is false) and returns the answer. */
    public String httpRequest(String url, Map<String, String> headers, byte[] body, boolean post) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // headers must not be null; an empty map sends no extra headers.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // For an HTTP error status, getInputStream throws IOException, which reaches the
            // caller; the asr manager reports that as a network error.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                return new String(answer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
