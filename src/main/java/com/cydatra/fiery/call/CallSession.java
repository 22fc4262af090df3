/*
 * Holds the state of one call session. The constructor fills in defaults, then reads the required
 * and optional keys of a JSON object. Getters and setters let other code read and update fields
 * such as the connection, subscription and close flags as the call proceeds. Fields not read from
 * JSON keep their defaults, or stay null, until a setter is called.
 */
package com.cydatra.fiery.call;

import org.json.JSONObject;

public class CallSession {

    /**
     * callURL, callUserId, userInfo_name and userInfo_image get no default in the constructor, so
     * their getters return null until they are set.
     */
    protected String session_id, call_key, call_token, call_type, callURL, callUserId, userInfo_name, userInfo_image, session_info_text,
    call_action;
    protected Integer max_time,lid, call_id, sessionTime;
    protected CallUser userInfo;
    protected Boolean status, caller, sessionConnected, result, subscribed, callIsClosed, isReversed, equalizerIsStart;
    /**
     * Primitive int, so unlike the Integer fields it can never be null; it stays 0 when
     * "free_call_duration" is not read.
     */
    protected int freeCallDuration=0;
    protected String closeDestination;


    public CallSession(JSONObject jsonObject) {
        // Set default values
        status = false; caller = false; result = false; sessionConnected = false; call_action="initiate";
        call_id =0; call_type = "video"; call_key = ""; call_token = ""; session_id = ""; session_info_text = ""; max_time = 0;
        lid = 0; sessionTime = 0; subscribed = false; callIsClosed = false; isReversed = false; equalizerIsStart = false;
        closeDestination = "default";

        // The required reads share one try block, so the first missing or mistyped key throws and
        // skips every later read. For example, if "max_time" is absent, userInfo through
        // call_token are set, but max_time and freeCallDuration stay 0, session_info_text stays ""
        // and isReversed stays false.
        try{
            // These ones can not be omitted
            setUserInfo(new CallUser(jsonObject.getJSONObject("userInfo")));
            setStatus(jsonObject.getBoolean("status"));
            setCallKey(jsonObject.getString("call_key"));
            setCallType(jsonObject.getString("call_type"));
            setSessionId(jsonObject.getString("session_id"));
            setCaller(jsonObject.getBoolean("is_caller"));
            setCallToken(jsonObject.getString("call_token"));
            setMaxTime(jsonObject.getInt("max_time"));
            setFreeCallDuration(jsonObject.getInt("free_call_duration"));

            // We can omit these or set it as default values
            setSessionInfoText(jsonObject.has("session_info_text")?jsonObject.getString("session_info_text"):"");
            // has() is checked first, so a missing key gives false instead of throwing; the flag
            // is true only when the key exists and holds true.
            setReversed(jsonObject.has("is_reversed") && jsonObject.getBoolean("is_reversed") ? true: false);
        }
        catch(Exception ex){
            // The error is only printed, not rethrown, so callers get a partly filled object and
            // the constructor gives them no sign that parsing failed.
            System.out.println("CallSession SET Exception = "+ex.getMessage());
        }
    }


    public Integer getSessionTime() {
        return  sessionTime;
    }

    public void setSessionTime(Integer sessionTime) {
        this.sessionTime = sessionTime;
    }

    public Integer getLid() {
        return lid;
    }

    public void setLid(Integer lid) {
        this.lid = lid;
    }

    public  Boolean getStatus() {
        return status;
    }

    public  void setStatus(Boolean status) {
        this.status = status;
    }

    public String getCallURL() {
        return callURL;
    }

    public void setCallURL(String callURL) {
        this.callURL = callURL;
    }

    public String getCallUserId() {
        return callUserId;
    }

    public void setCallUserId(String callUserId) {
        this.callUserId = callUserId;
    }

    public String getUserInfoName() {
        return userInfo_name;
    }

    public void setUserInfoName(String userInfo_name) {
        this.userInfo_name = userInfo_name;
    }

    public String getUserInfoImage() {
        return userInfo_image;
    }

    public void setUserInfoImage(String userInfo_image) {
        this.userInfo_image = userInfo_image;
    }

    public Boolean getCaller() {
        return caller;
    }

    public void setCaller(Boolean caller) {
        this.caller = caller;
    }

    public Boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public Boolean getSessionConnected() {
        return sessionConnected;
    }

    public void setSessionConnected(Boolean sessionConnected) {
        this.sessionConnected = sessionConnected;
    }

    public String getCallAction() {
        return call_action;
    }

    public void setCallAction(String call_action) {
        this.call_action = call_action;
    }

    public Integer getCallId() {
        return call_id;
    }

    public void setCallId(Integer call_id) {
        this.call_id = call_id;
    }

    public String getCallType() {
        return call_type;
    }

    public void setCallType(String call_type) {
        this.call_type = call_type;
    }

    public String getCallKey() {
        return call_key;
    }

    public void setCallKey(String call_key) {
        this.call_key = call_key;
    }

    public String getCallToken() {
        return call_token;
    }

    public void setCallToken(String call_token) {
        this.call_token = call_token;
    }

    public String getSessionId() {
        return session_id;
    }

    public void setSessionId(String session_id) {
        this.session_id = session_id;
    }

    public Integer getMaxTime() {
        return max_time;
    }

    public void setMaxTime(Integer max_time) {
        this.max_time = max_time;
    }

    public CallUser getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(CallUser userInfo) {
        this.userInfo = userInfo;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }

    public Boolean getCallIsClosed() {
        return callIsClosed;
    }

    public void setCallIsClosed(Boolean callIsClosed) {
        this.callIsClosed = callIsClosed;
    }

    public String getSessionInfoText() {
        return session_info_text;
    }
    /**
     * Set from "free_call_duration" during construction; returns 0 if that key was never parsed.
     */
    public int getFreeCallDuration() {
        return freeCallDuration;
    }
    public  void setFreeCallDuration(int freeCallDuration) {
        this.freeCallDuration = freeCallDuration;
    }

    public Boolean getReversed() {
        return isReversed;
    }

    public void setReversed(Boolean reversed) {
        isReversed = reversed;
    }
    public void setSessionInfoText(String session_info_text) {
        this.session_info_text = session_info_text;
    }

    public Boolean getEqualizerIsStart() {
        return equalizerIsStart;
    }

    public void setEqualizerIsStart(Boolean equalizerIsStart) {
        this.equalizerIsStart = equalizerIsStart;
    }

    /**
     * Starts as "default" and changes only through the setter.
     */
    public String getCloseDestination() {
        return closeDestination;
    }

    public void setCloseDestination(String closeDestination) {
        this.closeDestination = closeDestination;
    }
}
