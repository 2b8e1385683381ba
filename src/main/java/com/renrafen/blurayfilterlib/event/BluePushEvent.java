/*
 * Message object that carries one public, mutable string label.
 */
package com.renrafen.blurayfilterlib.event;

public class BluePushEvent {

    public String event;

    public BluePushEvent(String event) {
        this.event = event;
    }
}
