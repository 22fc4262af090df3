// A stand-in for OpenTok's OpentokError. The stand-in Session never reports one.
package com.opentok.android;

public class OpentokError {

    private final String message;

    OpentokError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
