/*
 * Message object that carries one public, mutable string label.
 */
package com.renrafen.blurayfilterlib.event;

public class ServicePauseEvent {

    public String event;

    public ServicePauseEvent(String event) {
        this.event = event;
    }
}
