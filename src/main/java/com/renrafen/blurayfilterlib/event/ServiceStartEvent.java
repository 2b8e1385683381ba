/*
 * Message object that carries one public, mutable string label.
 */
package com.renrafen.blurayfilterlib.event;

public class ServiceStartEvent {

    public String event;

    public ServiceStartEvent(String event) {
        this.event = event;
    }
}
