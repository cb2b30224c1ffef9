package com.baidu.speech;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Hands messages on to their owner's send, one at a time and in the order offered, on a thread of
 * its own, so that a sub-module never calls back into its owner while the owner is calling it.
 */
class EventManagerMessagePool {

    /**
     * One daemon thread serves every owner, so messages run one at a time in the order offered,
     * and this thread never keeps the process alive.
     */
    private static final ExecutorService pool = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EventManagerMessagePool");
        thread.setDaemon(true);
        return thread;
    });

    static void offer(EventManager owner, String name) {
        offer(owner, name, (String) null, null, 0, 0);
    }

    static void offer(EventManager owner, String name, JSONObject params, byte[] data, int offset, int length) {
        offer(owner, name, params == null ? null : params.toString(), data, offset, length);
    }

    /**
     * This returns at once and the owner's send runs later, so the caller must not reuse the data
     * array after offering it.
     */
    static void offer(final EventManager owner, final String name, final String params, final byte[] data, final int offset, final int length) {
        pool.execute(new Runnable() {
            public void run() {
                owner.send(name, params, data, offset, length);
            }
        });
    }
}
