package com.baidu.speech;

/** Receives the events of an EventManager: a name, JSON params and, for audio, the bytes. */
public interface EventListener {

    /**
     * offset and length mark the audio within data. data is null, with 0 and 0, when an event
     * carries none.
     */
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
