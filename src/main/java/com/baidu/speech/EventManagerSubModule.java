package com.baidu.speech;

/** A manager that works for another: it sends its own events to its owner's send. */
public interface EventManagerSubModule extends EventManager {

    /**
     * This is the manager whose send receives this module's events.
     */
    void setOwner(EventManager owner);
}
