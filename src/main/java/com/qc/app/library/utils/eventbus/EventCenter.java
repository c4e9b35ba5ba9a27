/*
 * An immutable event passed through EventBus: an int code telling subscribers what happened, plus
 * an optional typed payload.
 */
package com.qc.app.library.utils.eventbus;

/**
 * EventBus 的事件载体：事件码 + 可选数据（事件码见 utils/other/Constants）。
 */
public class EventCenter<T> {

    private final int eventCode;

    private final T data;

    public EventCenter(int eventCode) {
        // The code-only form leaves data null.
        this(eventCode, null);
    }

    public EventCenter(int eventCode, T data) {
        this.eventCode = eventCode;
        this.data = data;
    }

    public int getEventCode() {
        return eventCode;
    }

    public T getData() {
        return data;
    }
}
