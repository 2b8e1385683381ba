/*
 * Message object that carries one public, mutable string label.
 */
package com.renrafen.blurayfilterlib.event;

public class BlurayNotifyClickEvent {

    public String event;

    public BlurayNotifyClickEvent(String event) {
        this.event = event;
    }
}
