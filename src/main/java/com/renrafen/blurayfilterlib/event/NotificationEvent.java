/*
 * Message object that carries one public, mutable string label.
 */
package com.renrafen.blurayfilterlib.event;

public class NotificationEvent {

    public String event;

    public NotificationEvent(String event) {
        this.event = event;
    }
}
