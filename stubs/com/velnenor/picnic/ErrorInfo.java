// Stand-in for the vendor image cache library (picnic): why an image could not be had.
package com.velnenor.picnic;

public class ErrorInfo {
    private final String mMessage;

    public ErrorInfo(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
