/*
 * Message carrying the blue seekbar progress posted by the tools page.
 */
package com.renrafen.blurayfilterlib.event;

public class ServiceBlueEvent {

    public int number;

    public ServiceBlueEvent(int number) {
        this.number = number;
    }
}
