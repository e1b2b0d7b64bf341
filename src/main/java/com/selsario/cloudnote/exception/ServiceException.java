/*
 * Unchecked service error whose message comes either from a caller's string or from a status code
 * mapped to a localized app string; getMessage prefers the mapped text.
 */
package com.selsario.cloudnote.exception;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;

public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1476943331079809893L;
    
    private String message;

    public ServiceException(int code) {
        // Only 401 and 405 are mapped; any other code leaves both messages unset, so getMessage
        // returns null.
        if (String.valueOf(code).equals("401")) {
            message = CloudNoteApp.getInstance().getString(R.string.serviceMaintain);
        } else if (String.valueOf(code).equals("405")) {
            message = CloudNoteApp.getInstance().getString(R.string.flowLack);
        }
    }
    
    public ServiceException(String detailMessage) {
        super(detailMessage);
    }
    
    @Override
    public String getMessage() {
        return message == null ? super.getMessage() : message;
    }
}
