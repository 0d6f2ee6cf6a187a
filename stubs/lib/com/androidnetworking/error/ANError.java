/* Stand-in for the networking library's error (see AndroidNetworking): the HTTP code and body of a
 * failed call, or the cause when no answer came. */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorBody;
    private final int errorCode;

    public ANError(int errorCode, String errorBody, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public String getErrorBody() {
        return errorBody;
    }

    @Override
    public String toString() {
        return "ANError{errorCode=" + errorCode + ", errorBody=" + errorBody + ", cause=" + getCause() + "}";
    }
}
