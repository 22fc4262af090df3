// A stand-in for OpenTok's Stream: the other side's stream in a stand-in Session.
package com.opentok.android;

public class Stream {

    Stream() {
    }
}
