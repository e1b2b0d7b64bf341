/*
 * Unchecked exception signalling an unsupported operation, carrying only a caller-supplied detail
 * message.
 */
package com.selsario.cloudnote.exception;

public class UnSupportMethodException extends RuntimeException {

    private static final long serialVersionUID = 2444770683748130949L;

    public UnSupportMethodException(String detailMessage) {
        super(detailMessage);
    }
}
