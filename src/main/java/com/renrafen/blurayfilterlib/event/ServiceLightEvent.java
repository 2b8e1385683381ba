/*
 * Message carrying the dim seekbar progress posted by the tools page.
 */
package com.renrafen.blurayfilterlib.event;

public class ServiceLightEvent {

    public int number;

    public ServiceLightEvent(int number) {
        this.number = number;
    }
}
