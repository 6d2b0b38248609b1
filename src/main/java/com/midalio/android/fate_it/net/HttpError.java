package com.midalio.android.fate_it.net;

/**
 * Why a request failed: the HTTP status, or -1 when the server could not be reached or the
 * transfer broke off.
 */
public class HttpError {

    private final int code;
    private final String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
