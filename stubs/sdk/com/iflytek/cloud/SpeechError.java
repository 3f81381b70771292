// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: an error code.
package com.iflytek.cloud;

public class SpeechError extends Exception {

    /** No speech engine is installed. */
    public static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
