package com.iflytek.cloud;

/** Stand-in of the iFlytek MSC SDK: why an evaluation failed. */
public class SpeechError extends Exception {
    public SpeechError(Throwable cause) {
        super(cause);
    }

    /**
     * Gives the cause's toString(), or null for a null cause, not MSC's text for an error code.
     */
    public String getErrorDescription() {
        return getMessage();
    }
}
