/*
 * Unchecked exception for rejected parameters, carrying only a detail message.
 */
package com.selsario.cloudnote.exception;

public class InvalidParamsException extends RuntimeException {

    private static final long serialVersionUID = 5837881323553918140L;

    public InvalidParamsException(String detailMessage) {
        super(detailMessage);
    }
}
