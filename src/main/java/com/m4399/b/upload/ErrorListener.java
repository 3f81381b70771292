package com.m4399.b.upload;

/**
 * Told of an error the Dispatcher caught.
 */
public interface ErrorListener {
    void onError(Throwable e);
}
