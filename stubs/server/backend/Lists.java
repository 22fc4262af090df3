// Part of the small working replacement of the app's backend: the user list and profiles, reports
// and blocks, messages, call history and notifications (server contract §6), kept in memory.
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists are paged by page_size of data/lists.json; page 0 is answered as page 1. The badge counts
 * of each user (counts.message = unread messages, counts.history = history rows not listed yet,
 * counts.notification = unread notifications) are recounted after every change. The users of the
 * user list and the notifications show in full only to a subscriber; to others they are blurred.
 */
public class Lists {

    private static final ZoneId ZONE = ZoneId.systemDefault();

    private final Server server;
    /** Values of data/lists.json (page_size, message_coins, content_header), read at each use. */
    public final JSONObject config;
    /** Set by Search.register; tells who is in a call. */
    Search search;

    /** Every message, oldest first. */
    public final List<Message> messages = new ArrayList<>();
    /** Reports: reporter_id, user_id, title, email, phone, comment. */
    public final List<JSONObject> reports = new ArrayList<>();
    /** The ids each user has blocked, by the blocker's id. */
    public final Map<Integer, Set<Integer>> blocks = new HashMap<>();
    /** Call history rows of every user, oldest first. */
    public final List<Entry> history = new ArrayList<>();
    /** Notifications of every user, oldest first. */
    public final List<Entry> notifications = new ArrayList<>();

    private int nextMessageId = 1;
    private int nextHistoryId = 1;
    private int nextNotificationId = 1;

    public static class Message {
        public final int id;
        public final int fromId;
        public final int toId;
        public final String content;
        public final long time;
        /** Read by the receiver. */
        public boolean read;
        /** Users who deleted the conversation holding this message. */
        public final Set<Integer> hiddenFor = new HashSet<>();

        Message(int id, int fromId, int toId, String content, long time) {
            this.id = id;
            this.fromId = fromId;
            this.toId = toId;
            this.content = content;
            this.time = time;
        }
    }

    /** A history row or a notification of ownerId about otherId. */
    public static class Entry {
        public final int id;
        public final int ownerId;
        public final int otherId;
        /** History: outgoing, incoming or match. Notifications: missedcall or message. */
        public final String type;
        public final String text;
        public final long time;
        /** Listed (history) or read (notifications). */
        public boolean seen;

        Entry(int id, int ownerId, int otherId, String type, String text, long time) {
            this.id = id;
            this.ownerId = ownerId;
            this.otherId = otherId;
            this.type = type;
            this.text = text;
            this.time = time;
        }
    }

    private Lists(Server server) {
        this.server = server;
        this.config = Data.object("lists.json");
    }

    public static Lists register(Server server) {
        Lists l = new Lists(server);
        server.api("userlist", l::userList);
        server.api("userinfo", l::userInfo);
        server.api("report_user", l::reportUser);
        server.api("block_user", l::blockUser);
        server.api("message_send", l::messageSend);
        server.api("message_list", l::messageList);
        server.api("message_session_list", l::sessionList);
        server.api("message_delete", l::messageDelete);
        server.api("history_list", l::historyList);
        server.api("history_delete", l::historyDelete);
        server.api("notification_list", l::notificationList);
        server.api("notification_delete", l::notificationDelete);
        return l;
    }

    // users

    /** ?page=N: the other listed users that the requester has not blocked, newest first. */
    JSONObject userList(Call c) throws JSONException {
        List<User> rows = new ArrayList<>();
        List<User> all = server.users.all();
        Collections.reverse(all);
        for (User u : all) {
            if (u != c.user && "1".equals(u.isListed) && !blocked(c.user, u)) {
                rows.add(u);
            }
        }
        JSONArray list = new JSONArray();
        for (User u : page(rows, c)) {
            list.put(new JSONObject()
                    .put("id", u.id)
                    .put("user_name", u.userName)
                    .put("age", u.age())
                    .put("gender", u.gender)
                    .put("photo", u.photo)
                    .put("content", u.about)
                    .put("photo_count", u.photoCount())
                    .put("location", u.location)
                    .put("video_status", videoStatus(u))
                    .put("is_friend", 0)
                    .put("album", u.infoJson().getJSONArray("album"))
                    .put("is_blocked", 0)
                    .put("is_liked", 0)
                    .put("is_available_notification", 0)
                    .put("content_header", config.optString("content_header", ""))
                    .put("show_info", c.user.subscription)
                    .put("blurred", !c.user.subscription));
        }
        return Call.ok()
                .put("recordCount", rows.size())
                .put("pageCount", pageCount(rows.size()))
                .put("usersList", list);
    }

    /** ?id=: the profile card. */
    JSONObject userInfo(Call c) throws JSONException {
        User u = user(c.param("id"));
        if (u == null) {
            return Call.fail("This user was not found").put("userInfo", new JSONObject());
        }
        return Call.ok().put("userInfo", new JSONObject()
                .put("id", u.id)
                .put("user_name", u.userName)
                .put("photo", u.photo)
                .put("location", u.location)
                .put("age", u.age() > 0 ? String.valueOf(u.age()) : "")
                .put("gender", u.gender)
                .put("chat_status", u.message)
                .put("video_status", String.valueOf(videoStatus(u))));
    }

    /** ?id=, with title, email, phone and comment in the body; stored in reports. */
    JSONObject reportUser(Call c) throws JSONException {
        User u = user(c.param("id"));
        if (u == null || u == c.user) {
            return Call.fail("This user was not found");
        }
        reports.add(new JSONObject()
                .put("reporter_id", c.user.id)
                .put("user_id", u.id)
                .put("title", c.param("title", ""))
                .put("email", c.param("email", ""))
                .put("phone", c.param("phone", ""))
                .put("comment", c.param("comment", "")));
        return Call.ok();
    }

    /** ?id=: the user no longer shows in the requester's user list, and neither can call or message the other. */
    JSONObject blockUser(Call c) throws JSONException {
        User u = user(c.param("id"));
        if (u == null || u == c.user) {
            return Call.fail("This user was not found");
        }
        blocks.computeIfAbsent(c.user.id, k -> new HashSet<>()).add(u.id);
        return Call.ok();
    }

    /** True when by has blocked whom. */
    public boolean blocked(User by, User whom) {
        Set<Integer> set = blocks.get(by.id);
        return set != null && set.contains(whom.id);
    }

    public boolean blockedEither(User a, User b) {
        return blocked(a, b) || blocked(b, a);
    }

    /** 2 busy (in a call), 1 taking video calls, 0 camera off. */
    int videoStatus(User u) {
        if (search != null && search.busy(u)) {
            return 2;
        }
        return "1".equals(u.mobileVideo) ? 1 : 0;
    }

    // messages

    /**
     * id (the partner) and content. Free for subscribers; otherwise it costs message_coins, and a
     * user with fewer coins gets errorcode 6001003. Success has no errorcode.
     */
    JSONObject messageSend(Call c) throws JSONException {
        User me = c.user;
        User to = user(c.param("id"));
        String content = c.param("content", "");
        if (to == null || to == me) {
            return Call.fail("400", "This user was not found");
        }
        if (content.trim().isEmpty()) {
            return Call.fail("400", "Please write a message");
        }
        if (blockedEither(me, to)) {
            return Call.fail("400", "You cannot send messages to this user");
        }
        if (!"1".equals(to.message)) {
            return Call.fail("400", to.userName + " does not take messages");
        }
        int price = config.optInt("message_coins", 0);
        if (!me.subscription && price > 0) {
            if (me.credit < price) {
                return Call.fail("6001003", "Sending messages needs a subscription or coins");
            }
            me.credit -= price;
        }
        Message m = new Message(nextMessageId++, me.id, to.id, content, System.currentTimeMillis());
        messages.add(m);
        if (to.notificationMessage == 1) {
            // One unread message notification per sender: a newer message replaces it.
            notifications.removeIf(e -> e.ownerId == to.id && e.otherId == me.id && e.type.equals("message") && !e.seen);
            notifications.add(new Entry(nextNotificationId++, to.id, me.id, "message", "Sent you a message", m.time));
            push(to, "chat", me.userName + ": " + content, me, "", "");
        }
        recount(to);
        return Call.ok().put("lastMessageId", m.id).put("user", me.toJson());
    }

    /**
     * ?id=<partner>&last_message_id=N: N=0 gives the latest page, else the partner's messages with
     * ids above N (the requester's own ones are already on the screen that sent them).
     * ?id=<partner>&first_message_id=N: the page of messages just before id N. Oldest first either
     * way; listing marks the partner's messages, and the message notifications from the partner, read.
     */
    JSONObject messageList(Call c) throws JSONException {
        User me = c.user;
        User other = user(c.param("id"));
        if (other == null) {
            return Call.fail("This user was not found");
        }
        List<Message> conversation = new ArrayList<>();
        for (Message m : messages) {
            if (inConversation(m, me, other)) {
                conversation.add(m);
            }
        }
        int size = pageSize();
        List<Message> batch = new ArrayList<>();
        if (c.has("first_message_id")) {
            int first = c.intParam("first_message_id", 0);
            for (Message m : conversation) {
                if (m.id < first) {
                    batch.add(m);
                }
            }
            batch = tail(batch, size);
        } else {
            int last = c.intParam("last_message_id", 0);
            if (last <= 0) {
                batch = tail(conversation, size);
            } else {
                for (Message m : conversation) {
                    if (m.id > last && m.fromId == other.id) {
                        batch.add(m);
                    }
                }
            }
        }

        JSONArray list = new JSONArray();
        for (Message m : batch) {
            User sender = m.fromId == me.id ? me : other;
            list.put(new JSONObject()
                    .put("id", m.id)
                    .put("timestamp", timestamp(m.time))
                    .put("timelabel", timelabel(m.time))
                    .put("user_name", sender.userName)
                    .put("photo", sender.photo)
                    .put("type", m.toId == me.id ? "in" : "out")
                    .put("new", m.read ? "0" : "1")
                    .put("content", m.content)
                    .put("user_id", String.valueOf(sender.id)));
        }
        for (Message m : conversation) {
            if (m.toId == me.id) {
                m.read = true;
            }
        }
        for (Entry e : notifications) {
            if (e.ownerId == me.id && e.otherId == other.id && e.type.equals("message")) {
                e.seen = true;
            }
        }
        recount(me);

        JSONObject reply = Call.ok()
                .put("recordCount", conversation.size())
                .put("pageCount", pageCount(conversation.size()))
                .put("messageList", list)
                .put("otherUser", new JSONObject()
                        .put("user_id", String.valueOf(other.id))
                        .put("user_name", other.userName)
                        .put("photo", other.photo)
                        .put("location", other.location)
                        .put("video_status", String.valueOf(videoStatus(other))));
        if (!batch.isEmpty()) {
            reply.put("lastMessageId", batch.get(batch.size() - 1).id);
        }
        return reply.put("user", me.toJson());
    }

    /** ?page=N: one row per partner with the last message, latest conversation first. */
    JSONObject sessionList(Call c) throws JSONException {
        User me = c.user;
        Map<Integer, Message> last = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new HashMap<>();
        for (Message m : messages) {
            if (m.hiddenFor.contains(me.id) || (m.fromId != me.id && m.toId != me.id)) {
                continue;
            }
            int partner = m.fromId == me.id ? m.toId : m.fromId;
            if (server.users.byId(partner) == null) {
                continue;
            }
            last.remove(partner);
            last.put(partner, m);
            if (m.toId == me.id && !m.read) {
                unread.merge(partner, 1, Integer::sum);
            }
        }
        List<Map.Entry<Integer, Message>> rows = new ArrayList<>(last.entrySet());
        Collections.reverse(rows);

        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Message> row : page(rows, c)) {
            User partner = server.users.byId(row.getKey());
            Message m = row.getValue();
            list.put(new JSONObject()
                    .put("id", m.id)
                    .put("timestamp", timestamp(m.time))
                    .put("timelabel", timelabel(m.time))
                    .put("user_name", partner.userName)
                    .put("photo", partner.photo)
                    .put("age", partner.age())
                    .put("type", m.toId == me.id ? "in" : "out")
                    .put("new", unread.containsKey(partner.id) ? "1" : "0")
                    .put("user_id", String.valueOf(partner.id))
                    .put("sender_id", String.valueOf(m.fromId))
                    .put("content", m.content)
                    .put("location", partner.location)
                    .put("video_status", String.valueOf(videoStatus(partner))));
        }
        return Call.ok()
                .put("recordCount", rows.size())
                .put("pageCount", pageCount(rows.size()))
                .put("sessionList", list);
    }

    /** ids: comma-joined partner user ids; those conversations go away for the requester only. */
    JSONObject messageDelete(Call c) throws JSONException {
        User me = c.user;
        Set<Integer> partners = new HashSet<>();
        for (String id : c.param("ids", "").split(",")) {
            try {
                partners.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                // not a user id
            }
        }
        Iterator<Message> it = messages.iterator();
        while (it.hasNext()) {
            Message m = it.next();
            boolean mine = (m.fromId == me.id && partners.contains(m.toId))
                    || (m.toId == me.id && partners.contains(m.fromId));
            if (mine) {
                m.hiddenFor.add(me.id);
                if (m.hiddenFor.contains(m.fromId) && m.hiddenFor.contains(m.toId)) {
                    it.remove();
                }
            }
        }
        recount(me);
        return Call.ok().put("user", me.toJson());
    }

    private static boolean inConversation(Message m, User me, User other) {
        return !m.hiddenFor.contains(me.id)
                && ((m.fromId == me.id && m.toId == other.id) || (m.fromId == other.id && m.toId == me.id));
    }

    // history

    /** Written by the call endpoints when a connected call ends. */
    public void addHistory(User owner, User other, String type, long time) {
        history.add(new Entry(nextHistoryId++, owner.id, other.id, type, "", time));
        recount(owner);
    }

    /** ?page=N: the requester's calls, latest first; listing clears counts.history. */
    JSONObject historyList(Call c) throws JSONException {
        List<Entry> rows = entries(history, c.user);
        JSONArray list = new JSONArray();
        for (Entry e : page(rows, c)) {
            User u = server.users.byId(e.otherId);
            list.put(new JSONObject()
                    .put("id", e.id)
                    .put("timestamp", timestamp(e.time))
                    .put("timelabel", timelabel(e.time))
                    .put("user_name", u.userName)
                    .put("photo", u.photo)
                    .put("age", u.age())
                    .put("type", e.type)
                    .put("user_id", String.valueOf(u.id))
                    .put("video_status", String.valueOf(videoStatus(u)))
                    .put("chat_status", u.message)
                    .put("location", u.location));
        }
        for (Entry e : rows) {
            e.seen = true;
        }
        recount(c.user);
        return Call.ok()
                .put("recordCount", rows.size())
                .put("pageCount", pageCount(rows.size()))
                .put("logList", list)
                .put("user", c.user.toJson());
    }

    /** ids: comma-joined "<type>_<id>" values of the requester's history rows. */
    JSONObject historyDelete(Call c) throws JSONException {
        delete(history, c.user, c.param("ids", ""));
        return Call.ok().put("user", c.user.toJson());
    }

    // notifications

    /** A missed-call notification and missedcall push for the callee of a call that did not connect. */
    public void missedCall(User callee, User caller, String callKey) throws JSONException {
        if (callee.notificationMissedcall != 1) {
            return;
        }
        notifications.add(new Entry(nextNotificationId++, callee.id, caller.id, "missedcall",
                "Missed video call", System.currentTimeMillis()));
        recount(callee);
        push(callee, "missedcall", "You missed a video call from " + caller.userName, caller, callKey, "");
    }

    /** ?page=N: the requester's notifications, latest first; the rows sent are marked read. */
    JSONObject notificationList(Call c) throws JSONException {
        List<Entry> rows = entries(notifications, c.user);
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm");
        JSONArray list = new JSONArray();
        for (Entry e : page(rows, c)) {
            User u = server.users.byId(e.otherId);
            LocalDateTime at = LocalDateTime.ofInstant(Instant.ofEpochMilli(e.time), ZONE);
            list.put(new JSONObject()
                    .put("record_id", String.valueOf(e.id))
                    .put("timestamp", timestamp(e.time))
                    .put("timelabel", timelabel(e.time))
                    .put("time", at.format(time))
                    .put("date", at.toLocalDate().toString())
                    .put("text", e.text)
                    .put("user_name", u.userName)
                    .put("type", e.type)
                    .put("photo", u.photo)
                    .put("user_id", String.valueOf(u.id))
                    .put("gift_id", 0)
                    .put("age", u.age())
                    .put("new", e.seen ? "0" : "1")
                    .put("unlocked", c.user.subscription ? 1 : 0)
                    .put("blurred", !c.user.subscription)
                    .put("show_info", c.user.subscription)
                    .put("video_status", String.valueOf(videoStatus(u)))
                    .put("chat_status", u.message)
                    .put("location", u.location));
            e.seen = true;
        }
        recount(c.user);
        return Call.ok()
                .put("recordCount", rows.size())
                .put("pageCount", pageCount(rows.size()))
                .put("notificationList", list)
                .put("user", c.user.toJson());
    }

    /** ids: comma-joined "<type>_<record_id>" values of the requester's notifications. */
    JSONObject notificationDelete(Call c) throws JSONException {
        delete(notifications, c.user, c.param("ids", ""));
        return Call.ok().put("user", c.user.toJson());
    }

    // pushes

    /** Keeps the data of a push that would be sent to the user (server contract §8) in to.pushes. */
    public void push(User to, String type, String message, User from, String callKey, String incomingCallInfo)
            throws JSONException {
        to.pushes.add(new JSONObject()
                .put("type", type)
                .put("message", message)
                .put("fromUserName", from.userName)
                .put("fromUserPhoto", from.photo)
                .put("fromUserLocation", from.location)
                .put("fromUserVideo", "")
                .put("fromUserId", String.valueOf(from.id))
                .put("callKey", callKey)
                .put("incomingCallInfo", incomingCallInfo));
    }

    // helpers

    /** The user's rows whose other user still exists, latest first. */
    private List<Entry> entries(List<Entry> all, User owner) {
        List<Entry> rows = new ArrayList<>();
        for (Entry e : all) {
            if (e.ownerId == owner.id && server.users.byId(e.otherId) != null) {
                rows.add(e);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    private void delete(List<Entry> all, User owner, String ids) {
        Set<String> keys = new HashSet<>();
        for (String id : ids.split(",")) {
            keys.add(id.trim());
        }
        all.removeIf(e -> e.ownerId == owner.id && keys.contains(e.type + "_" + e.id));
        recount(owner);
    }

    /** Sets the user's badge counts from the stored rows. */
    public void recount(User u) {
        int unreadMessages = 0;
        for (Message m : messages) {
            if (m.toId == u.id && !m.read && !m.hiddenFor.contains(u.id)) {
                unreadMessages++;
            }
        }
        int newHistory = 0;
        for (Entry e : history) {
            if (e.ownerId == u.id && !e.seen) {
                newHistory++;
            }
        }
        int unreadNotifications = 0;
        for (Entry e : notifications) {
            if (e.ownerId == u.id && !e.seen) {
                unreadNotifications++;
            }
        }
        u.countMessage = unreadMessages;
        u.countHistory = newHistory;
        u.countNotification = unreadNotifications;
    }

    /** The user of a numeric id, or null. */
    User user(String id) {
        try {
            return server.users.byId(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    int pageSize() {
        return Math.max(1, config.optInt("page_size", 10));
    }

    int pageCount(int rows) {
        return (rows + pageSize() - 1) / pageSize();
    }

    /** The rows of ?page=N (0 counts as 1). */
    <T> List<T> page(List<T> rows, Call c) {
        int page = Math.max(1, c.intParam("page", 1));
        int from = (page - 1) * pageSize();
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize())));
    }

    private static <T> List<T> tail(List<T> rows, int n) {
        return new ArrayList<>(rows.subList(Math.max(0, rows.size() - n), rows.size()));
    }

    /** Seconds since the epoch, as text. */
    static String timestamp(long time) {
        return String.valueOf(time / 1000);
    }

    /** "Just now", "5 min ago", "14:05" today, "Yesterday", else "2024-05-01". */
    static String timelabel(long time) {
        long seconds = (System.currentTimeMillis() - time) / 1000;
        if (seconds < 60) {
            return "Just now";
        }
        if (seconds < 3600) {
            return (seconds / 60) + " min ago";
        }
        LocalDateTime at = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZONE);
        LocalDate today = LocalDate.now(ZONE);
        if (at.toLocalDate().equals(today)) {
            return at.format(DateTimeFormatter.ofPattern("HH:mm"));
        }
        if (at.toLocalDate().equals(today.minusDays(1))) {
            return "Yesterday";
        }
        return at.toLocalDate().toString();
    }
}
