package com.torretix.main.bus;

/**
 * Parent of the tagged bus events. EventBus.post(Object) reads the tag through getTag() for
 * logging; subclasses may set the tag field directly or override the accessors.
 */
public class BaseEvent {

    protected String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
