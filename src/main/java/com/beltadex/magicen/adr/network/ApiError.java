/*
 * Carries a failure's code beside its message. The code is the HTTP status for non-2xx answers,
 * the envelope's code when the server refuses a call, and -1 for transport errors or an empty
 * answer.
 */
package com.beltadex.magicen.adr.network;

/** A failed call: the HTTP status or the server's error code (-1 when no answer came). */
public class ApiError extends Exception {
    private final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
}
