package com.baidu.speech;

/**
 * A speech manager: takes named events with JSON params (and audio, where they carry it) and hands
 * its own events to the listeners registered with it.
 */
public interface EventManager {

    /**
     * data is null, with offset and length 0, when the event carries no audio.
     */
    void send(String name, String params, byte[] data, int offset, int length);

    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);
}
