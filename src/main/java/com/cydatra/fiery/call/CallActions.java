package com.cydatra.fiery.call;

/**
 * Constants are lower camel case, so name() yields exactly this spelling, and renaming one changes
 * its string form.
 */
public enum CallActions {
    subscribed, // Called user subscribed to the call
    streamDestroyed, // Called user end call or disconnect
    maxTimeout,
    noReply, // we have not received response until now.
    reject, // Called user pressed cancel button
    callClosed, // Caller pressed cancel button
    callerNotFound,
    insufficientCredit,
    callerCancelled, // Caller canceled the call while it is dialing.
    calledNoCamera,
    getChatInfo,
    sendText,
    ping,
    waiting,
    checkConnection,
    idle,
    liveAccept, // Live video call is accepted
    liveNotFound, // Live call is not found
    liveClosed // Live call is closed
}
