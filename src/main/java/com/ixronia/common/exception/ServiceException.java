package com.ixronia.common.exception;

/**
 * Checked exception thrown by the service managers when a request to a server fails or its
 * reply cannot be used.
 */
public class ServiceException extends Exception {
    public ServiceException() {
    }

    public ServiceException(String detailMessage) {
        super(detailMessage);
    }

    public ServiceException(Throwable throwable) {
        super(throwable);
    }
}
