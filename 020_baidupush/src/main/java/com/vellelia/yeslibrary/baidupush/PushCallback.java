package com.vellelia.yeslibrary.baidupush;

/**
 * Result of a push call: the value, or the error that stopped it.
 */
public interface PushCallback<T> {
    void callback(T obj, Exception e);
}
