/*
 * Empty class whose only member is a public no-argument constructor.
 */
package com.elvolio.savevideofb.model.action;

public class BaseEvent {
    public BaseEvent() {
    }
}
