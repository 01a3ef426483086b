/*
 * Checked exception thrown by XmlNode path lookups when a path is missing or unfit; its
 * constructors forward message and cause to Exception.
 */
package com.ixronia.common.xml.exception;

public class InvalidPathException extends Exception {
    public InvalidPathException() {
    }

    public InvalidPathException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public InvalidPathException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidPathException(Throwable throwable) {
        super(throwable);
    }
}
