/*
 * SDClientException is the exception client operations throw. Each constructor hands its arguments
 * straight to SDException. The key, message and args forms carry a resource key, a fallback
 * pattern and its placeholder values, as SDClientBase builds them, and the Throwable forms keep
 * the underlying cause.
 */
package com.altabex.client;

import com.altabex.exception.SDException;

/**
 * The {@code SDClientException} class represents the client exception implementation.
 */
public class SDClientException extends SDException {
    public SDClientException() {
        super();
    }
    public SDClientException(String key, String msg) {
        super(key, msg);
    }
    public SDClientException(String key, String msg, Object[] args) {
        super(key, msg, args);
    }
    public SDClientException(String key, String msg, Object[] args, Throwable t) {
        super(key, msg, args, t);
    }
    public SDClientException(String key, String msg, Throwable t) {
        super(key, msg, t);
    }
    public SDClientException(Throwable t) {
        super(t);
    }
}
