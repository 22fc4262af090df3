// A stand-in for OpenTok's Stream: what a stand-in Session publishes to the others with its id.
package com.opentok.android;

public class Stream {

    Stream() {
    }
}
