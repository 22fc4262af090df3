// Part of the small working replacement of the app's backend: the random search, calls to a chosen
// user, the ringing poll and the call updates (server contract §5), kept in memory.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search: two searching clients whose filters fit each other's gender are paired, and each pays
 * the search_coins of its filter (searchConfig of data/variables.json) once when the pair is
 * made. Each side's accept gets acceptInfo at once and leaves the search; the call waits for the
 * other side, and the other side's skip, close or end ends it.
 *
 * Calls: a call rings until the callee accepts (liveAccept), rejects or ring_time passes, or the
 * caller cancels; a random match's call waits the same way for both sides to take their acceptInfo.
 * Past free_call_duration the caller pays minute_coins for every started minute (data/calls.json,
 * per kind of call). A connected call that ends goes to both users' history; a call to a chosen
 * user that never connected is a missed call for the callee.
 */
public class Search {

    private final Server server;
    private final Lists lists;
    /** Values of data/calls.json, read at each use. */
    public final JSONObject config;
    /** Calls by call key, ended ones included. */
    public final Map<String, CallState> calls = new LinkedHashMap<>();
    /** The searching clients by user id, longest waiting first. */
    private final Map<Integer, Seeker> seekers = new LinkedHashMap<>();
    /** The ringing call of each callee, by the callee's id. */
    private final Map<Integer, CallState> incoming = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static class Seeker {
        final User user;
        /** 0 both, 1 male, 2 female. */
        int filter;
        Match match;
        /** Users skipped since this search started; they are not offered again. */
        final Set<Integer> skipped = new HashSet<>();

        Seeker(User user) {
            this.user = user;
        }
    }

    /** A pair found by the search; a is the one whose request found it, and is the caller. */
    private static class Match {
        final Seeker a;
        final Seeker b;
        final String key;
        boolean deliveredA, deliveredB;
        CallState call;

        Match(Seeker a, Seeker b, String key) {
            this.a = a;
            this.b = b;
            this.key = key;
        }

        Seeker other(Seeker s) {
            return s == a ? b : a;
        }

        boolean delivered(Seeker s) {
            return s == a ? deliveredA : deliveredB;
        }

        void deliver(Seeker s) {
            if (s == a) {
                deliveredA = true;
            } else {
                deliveredB = true;
            }
        }
    }

    /** One call, from a search match ("search") or to a chosen user ("direct"). */
    public static class CallState {
        public final String key;
        public final String kind;
        public final User caller;
        public final User callee;
        public final long created;
        /** When both sides were in, 0 before. */
        public long connected;
        /** When it ended, 0 before. */
        public long ended;
        /** The user whose coins ran out, or null. */
        public User outOfCredit;
        /** Coins the caller paid so far. */
        public int charged;
        boolean callerIn, calleeIn;
        Match match;
        /** Text lines not fetched yet, by the id of the user they are for. */
        final Map<Integer, List<JSONObject>> lines = new HashMap<>();

        CallState(String key, String kind, User caller, User callee, long created) {
            this.key = key;
            this.kind = kind;
            this.caller = caller;
            this.callee = callee;
            this.created = created;
        }

        public boolean live() {
            return ended == 0;
        }

        boolean has(User u) {
            return u == caller || u == callee;
        }

        User other(User u) {
            return u == caller ? callee : caller;
        }

        /** Marks the user in; once both are in, the call is connected. */
        void join(User u, long now) {
            if (u == caller) {
                callerIn = true;
            } else {
                calleeIn = true;
            }
            if (callerIn && calleeIn && connected == 0) {
                connected = now;
            }
        }
    }

    private Search(Server server, Lists lists) {
        this.server = server;
        this.lists = lists;
        this.config = Data.object("calls.json");
    }

    public static Search register(Server server, Lists lists) {
        Search s = new Search(server, lists);
        lists.search = s;
        server.api("search", s::search);
        server.api("call", s::call);
        server.api("call_poke", s::callPoke);
        server.api("call_update", s::callUpdate);
        return s;
    }

    // search

    /** ?gender=G&type=start|searching|skip|accept|close|end */
    JSONObject search(Call c) throws JSONException {
        expire();
        String type = c.param("type", "");
        int filter = c.intParam("gender", 0);
        if (filter < 0 || filter > 2) {
            return Call.fail("Unknown filter");
        }
        User u = c.user;
        Seeker s = seekers.get(u.id);
        switch (type) {
            case "start":
                if (s != null) {
                    leave(s);
                }
                s = new Seeker(u);
                seekers.put(u.id, s);
                break;
            case "searching":
            case "skip":
                if (s == null) {
                    s = new Seeker(u);
                    seekers.put(u.id, s);
                } else if (type.equals("skip") && s.match != null) {
                    s.skipped.add(s.match.other(s).user.id);
                    drop(s.match);
                }
                break;
            case "accept":
                return accept(s);
            case "close":
            case "end":
                if (s != null) {
                    leave(s);
                }
                return Call.ok();
            default:
                return Call.fail("Unknown search type");
        }
        s.filter = filter;
        return find(s);
    }

    private JSONObject find(Seeker s) throws JSONException {
        Match m = s.match;
        if (m != null && m.call != null && !m.call.live()) {
            drop(m);
            m = null;
        }
        if (m != null) {
            Seeker other = m.other(s);
            if (!m.delivered(s)) {
                m.deliver(s);
                return found(s, other, m);
            }
            // Shown and neither accepted nor skipped: the client moved on (a skip behind an ad).
            s.skipped.add(other.user.id);
            drop(m);
        }
        if (busy(s.user)) {
            return Call.ok();
        }
        int price = price(s.filter);
        if (s.user.credit < price) {
            leave(s);
            return Call.fail("600101", "You do not have enough coins for this search");
        }
        for (Seeker o : seekers.values()) {
            if (o == s || o.match != null || server.users.byId(o.user.id) != o.user || busy(o.user)
                    || !fits(s, o.user) || !fits(o, s.user)
                    || s.skipped.contains(o.user.id) || o.skipped.contains(s.user.id)
                    || lists.blockedEither(s.user, o.user)
                    || o.user.credit < price(o.filter)) {
                continue;
            }
            Match match = new Match(s, o, newKey());
            s.match = match;
            o.match = match;
            s.user.credit -= price;
            o.user.credit -= price(o.filter);
            match.deliver(s);
            return found(s, o, match);
        }
        return Call.ok();
    }

    private JSONObject found(Seeker s, Seeker other, Match m) throws JSONException {
        User o = other.user;
        return Call.ok()
                .put("searchInfo", new JSONObject()
                        .put("id", o.id)
                        .put("user_name", o.userName)
                        .put("age", o.age())
                        .put("photo", o.photo)
                        .put("location", o.location)
                        .put("gender", o.gender)
                        .put("call_key", m.key))
                .put("user", s.user.toJson());
    }

    /** ?type=accept: acceptInfo; the first accept makes the call, which waits for the other side. */
    private JSONObject accept(Seeker s) throws JSONException {
        if (s == null || s.match == null || (s.match.call != null && !s.match.call.live())) {
            if (s != null && s.match != null) {
                drop(s.match);
            }
            return Call.fail("This match has ended");
        }
        Match m = s.match;
        long now = System.currentTimeMillis();
        if (m.call == null) {
            m.call = new CallState(m.key, "search", m.a.user, m.b.user, now);
            m.call.match = m;
            calls.put(m.key, m.call);
        }
        CallState call = m.call;
        call.join(s.user, now);
        seekers.remove(s.user.id);
        s.match = null;
        if (call.connected > 0) {
            call.match = null;
        }
        return Call.ok().put("acceptInfo", payload(call, s.user));
    }

    /** Leaves the search, dropping the seeker's match. */
    private void leave(Seeker s) throws JSONException {
        seekers.remove(s.user.id);
        if (s.match != null) {
            drop(s.match);
        }
    }

    /** Unpairs a match; a call made for it that is still waiting ends. */
    private void drop(Match m) throws JSONException {
        m.a.match = null;
        m.b.match = null;
        CallState call = m.call;
        if (call != null && call.live()) {
            end(call, "liveClosed");
        }
    }

    private boolean fits(Seeker s, User candidate) {
        return s.filter == 0 || s.filter == ("1".equals(candidate.gender) ? 1 : 2);
    }

    /** The coins of a filter in searchConfig.search_coins, 0 when not listed. */
    private int price(int filter) throws JSONException {
        JSONObject searchConfig = server.variables.optJSONObject("searchConfig");
        JSONArray prices = searchConfig == null ? null : searchConfig.optJSONArray("search_coins");
        if (prices != null) {
            for (int i = 0; i < prices.length(); i++) {
                JSONObject price = prices.getJSONObject(i);
                if (price.optInt("gender", -1) == filter) {
                    return price.optInt("coins", 0);
                }
            }
        }
        return 0;
    }

    // calls

    /** True while the user is in a call that has not ended (ringing or waiting included). */
    public boolean busy(User u) {
        for (CallState call : calls.values()) {
            if (call.live() && call.has(u)) {
                return true;
            }
        }
        return false;
    }

    /** ?id=<user>: callInfo for the caller; the callee gets a video push and rings. */
    JSONObject call(Call c) throws JSONException {
        expire();
        User me = c.user;
        User to = lists.user(c.param("id"));
        if (to == null || to == me) {
            return Call.fail("This user was not found");
        }
        if (lists.blockedEither(me, to)) {
            return Call.fail("This user is not available");
        }
        if (busy(me)) {
            return Call.fail("You are already in a call");
        }
        if (busy(to)) {
            return Call.fail(to.userName + " is busy right now");
        }
        if (!"1".equals(to.mobileVideo)) {
            return Call.fail(to.userName + " does not take video calls now");
        }
        int minute = kind("direct").optInt("minute_coins", 0);
        if (minute > 0 && me.credit < minute) {
            return Call.fail("600101", "You do not have enough coins for this call");
        }
        Seeker s = seekers.get(me.id);
        if (s != null) {
            leave(s);
        }
        CallState call = new CallState(newKey(), "direct", me, to, System.currentTimeMillis());
        call.callerIn = true;
        calls.put(call.key, call);
        incoming.put(to.id, call);
        lists.push(to, "video", me.userName + " is calling you", me, call.key,
                config.optString("incoming_call_info", ""));
        return Call.ok().put("callInfo", payload(call, me));
    }

    /** The ringing screen's poll: true while a call to this user rings. */
    JSONObject callPoke(Call c) throws JSONException {
        expire();
        CallState call = incoming.get(c.user.id);
        if (call == null || !call.live() || call.connected > 0) {
            incoming.remove(c.user.id);
            return Call.fail("The call has ended");
        }
        return Call.ok();
    }

    /** call_key and action (a CallActions name); sendText also sends content. */
    JSONObject callUpdate(Call c) throws JSONException {
        expire();
        User me = c.user;
        CallState call = calls.get(c.param("call_key", ""));
        if (call == null || !call.has(me)) {
            return Call.fail("This call was not found");
        }
        String action = c.param("action", "");
        switch (action) {
            case "ping":
            case "subscribed":
            case "waiting":
            case "checkConnection":
            case "idle":
                charge(call);
                return status(call, me);
            case "liveAccept":
                if (me != call.callee || !call.kind.equals("direct")) {
                    return Call.fail("This call was not found");
                }
                if (!call.live()) {
                    return Call.fail("The call has ended");
                }
                incoming.remove(me.id);
                Seeker s = seekers.get(me.id);
                if (s != null) {
                    leave(s);
                }
                call.join(me, System.currentTimeMillis());
                return Call.ok().put("callInfo", payload(call, me));
            case "sendText":
                String content = c.param("content", "");
                if (content.trim().isEmpty()) {
                    return Call.fail("Please write a message");
                }
                if (!call.live() || call.connected == 0) {
                    return Call.fail("The call is not connected");
                }
                call.lines.computeIfAbsent(call.other(me).id, k -> new ArrayList<>())
                        .add(new JSONObject().put("content", content).put("sender", String.valueOf(me.id)));
                return Call.ok();
            case "getChatInfo":
                List<JSONObject> lines = call.lines.remove(me.id);
                return Call.ok().put("messages", lines == null ? new JSONArray() : new JSONArray(lines));
            case "reject":
            case "callClosed":
            case "callerCancelled":
            case "noReply":
            case "streamDestroyed":
            case "maxTimeout":
            case "callerNotFound":
            case "calledNoCamera":
            case "insufficientCredit":
            case "liveNotFound":
            case "liveClosed":
                if (action.equals("insufficientCredit") && call.live()) {
                    call.outOfCredit = call.caller;
                }
                end(call, action);
                return status(call, me);
            default:
                return Call.fail("Unknown call action");
        }
    }

    /** {"result":true,"status":"active"|"ended"|"insufficientCredit","user":{…}} */
    private JSONObject status(CallState call, User me) throws JSONException {
        String status = call.live() ? "active" : me == call.outOfCredit ? "insufficientCredit" : "ended";
        return Call.ok().put("status", status).put("user", me.toJson());
    }

    /** The CallSession payload of the call as the user sees it. */
    private JSONObject payload(CallState call, User me) throws JSONException {
        User other = call.other(me);
        JSONObject kind = kind(call.kind);
        int maxTime = kind.optInt("max_time", 0);
        int free = kind.optInt("free_call_duration", 0);
        int minute = kind.optInt("minute_coins", 0);
        boolean pays = me == call.caller && minute > 0;
        return new JSONObject()
                .put("userInfo", new JSONObject()
                        .put("id", other.id)
                        .put("user_name", other.userName)
                        .put("location", other.location)
                        .put("photo", other.photo)
                        .put("video", "")
                        .put("video_thumb", ""))
                .put("status", true)
                .put("call_key", call.key)
                .put("call_type", "video")
                .put("session_id", "session-" + call.key)
                .put("is_caller", me == call.caller)
                .put("call_token", "token-" + call.key + "-" + me.id)
                .put("max_time", maxTime)
                .put("free_call_duration", pays ? free : maxTime)
                .put("session_info_text", pays ? "The first " + free + " seconds are free, then a minute costs " + minute + " coins" : "")
                .put("is_reversed", false);
    }

    /** Takes the caller's coins for every started minute past free_call_duration; ends the call when they run out. */
    private void charge(CallState call) throws JSONException {
        if (!call.live() || call.connected == 0) {
            return;
        }
        JSONObject kind = kind(call.kind);
        int minute = kind.optInt("minute_coins", 0);
        if (minute <= 0) {
            return;
        }
        long elapsed = System.currentTimeMillis() - call.connected;
        int maxTime = kind.optInt("max_time", 0);
        if (maxTime > 0) {
            elapsed = Math.min(elapsed, maxTime * 1000L);
        }
        long paid = elapsed - kind.optInt("free_call_duration", 0) * 1000L;
        if (paid <= 0) {
            return;
        }
        int due = (int) ((paid + 59999) / 60000) * minute - call.charged;
        if (due <= 0) {
            return;
        }
        if (call.caller.credit < due) {
            call.outOfCredit = call.caller;
            end(call, "insufficientCredit");
            return;
        }
        call.caller.credit -= due;
        call.charged += due;
    }

    /** Ends the call once: history for a connected call, a missed call for an unanswered direct one. */
    private void end(CallState call, String reason) throws JSONException {
        if (!call.live()) {
            return;
        }
        if (!reason.equals("insufficientCredit")) {
            charge(call);
            if (!call.live()) {
                return;
            }
        }
        long now = System.currentTimeMillis();
        call.ended = now;
        if (incoming.get(call.callee.id) == call) {
            incoming.remove(call.callee.id);
        }
        if (call.match != null) {
            Match m = call.match;
            call.match = null;
            drop(m);
        }
        if (call.connected > 0) {
            boolean search = call.kind.equals("search");
            lists.addHistory(call.caller, call.callee, search ? "match" : "outgoing", now);
            lists.addHistory(call.callee, call.caller, search ? "match" : "incoming", now);
        } else if (call.kind.equals("direct")) {
            lists.missedCall(call.callee, call.caller, call.key);
        }
    }

    /** Ends the calls that were not connected within ring_time seconds. */
    private void expire() throws JSONException {
        long limit = System.currentTimeMillis() - config.optInt("ring_time", 60) * 1000L;
        for (CallState call : new ArrayList<>(calls.values())) {
            if (call.live() && call.connected == 0 && call.created < limit) {
                end(call, "noReply");
            }
        }
    }

    private JSONObject kind(String kind) {
        JSONObject values = config.optJSONObject(kind.equals("search") ? "search_call" : "direct_call");
        return values != null ? values : new JSONObject();
    }

    private String newKey() {
        String key;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(String.format("%02x", random.nextInt(256)));
            }
            key = sb.toString();
        } while (calls.containsKey(key));
        return key;
    }
}
