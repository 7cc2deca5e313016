/*
 * Carries one transfer outcome to observers; a null message or path is stored as an empty string,
 * so readers need no null checks.
 */
package com.media.renderers;

import java.util.Observable;

/**
 * Contains event notification related information
 *
 */
final class TransferEvent extends Observable {

    public String filePath;
    public String message;
    public boolean isError = true;

    TransferEvent(boolean isError, String message, String filePath) {
        this.filePath = (filePath != null) ? filePath : "";
        this.message = (message != null) ? message : "";
        this.isError = isError;
    }
}
