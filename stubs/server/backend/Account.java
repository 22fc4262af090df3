// Part of the small working replacement of the app's backend: account and profile calls (push
// token, profile, photo upload, settings, account deletion, contact form, rating, the two pages).
package backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    private final Server server;

    /** Uploaded photos by file name ("<user id>-<n>.jpg"). */
    public final Map<String, byte[]> photos = new HashMap<>();
    /** Contact form messages: user_id, title, email, comment. */
    public final List<JSONObject> contacts = new ArrayList<>();
    /** Deleted accounts: user_id, reason_id, reason. */
    public final List<JSONObject> deletions = new ArrayList<>();

    private Account(Server server) {
        this.server = server;
    }

    public static Account register(Server server) {
        Account a = new Account(server);
        server.api("dns", a::dns);
        server.api("update_profile", a::updateProfile);
        server.open("/api/upload_photo", a::uploadPhoto);
        server.prefix("/photos/", a::photo);
        server.api("update_setting", a::updateSetting);
        server.api("delete_account", a::deleteAccount);
        server.api("contact", a::contact);
        server.api("app_rate", a::appRate);
        server.open("/api/terms_of_use", c -> page(c, "terms_of_use.html"));
        server.open("/api/privacy_policy", c -> page(c, "privacy_policy.html"));
        return a;
    }

    /** Keeps the push token sent with the request; the user carries the badge counts. */
    JSONObject dns(Call c) throws JSONException {
        String pushToken = c.param("pushToken");
        if (pushToken != null) {
            c.user.pushToken = pushToken;
        }
        return c.okWithUser();
    }

    /** Changes the fields sent among name, birthdate (yyyy-MM-dd) and info (the about text). */
    JSONObject updateProfile(Call c) throws JSONException {
        String name = c.param("name");
        String birthdate = c.param("birthdate");
        String about = c.param("info");
        if (name != null && name.trim().isEmpty()) {
            return Call.fail("Please enter your name");
        }
        if (birthdate != null) {
            try {
                LocalDate.parse(birthdate, DateTimeFormatter.ISO_LOCAL_DATE);
            } catch (DateTimeParseException e) {
                return Call.fail("Please enter a valid birth date");
            }
        }
        if (name != null) {
            c.user.name = name.trim();
        }
        if (birthdate != null) {
            c.user.birthday = birthdate;
        }
        if (about != null) {
            c.user.about = about;
        }
        return c.okWithUser();
    }

    /**
     * The multipart POST of UploadAsyncTask, authenticated by the query token. Success is status
     * 200 with "errormsg": null; any other errormsg is shown by the app.
     */
    JSONObject uploadPhoto(Call c) throws JSONException {
        if (c.user == null) {
            return new JSONObject().put("result", false).put("errormsg", "Your session has ended, please log in again");
        }
        byte[] file = filePart(c);
        if (file == null || file.length == 0) {
            return new JSONObject().put("result", false).put("errormsg", "No photo was received");
        }
        String name = c.user.id + "-" + (c.user.photoCount() + 1) + ".jpg";
        photos.put(name, file);
        String url = server.root() + "/photos/" + name;
        c.user.photos.add(url);
        c.user.photo = url;
        return new JSONObject().put("result", true).put("errormsg", JSONObject.NULL).put("user", c.user.toJson());
    }

    /** The bytes of the part named "file" of a multipart body, or null. */
    static byte[] filePart(Call c) {
        String type = c.header("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + "boundary=".length()).trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int part = indexOf(c.body, delimiter, 0);
        while (part >= 0) {
            int headersStart = part + delimiter.length;
            int dataStart = indexOf(c.body, headerEnd, headersStart);
            if (dataStart < 0) {
                return null;
            }
            String headers = new String(c.body, headersStart, dataStart - headersStart, StandardCharsets.ISO_8859_1);
            dataStart += headerEnd.length;
            int dataEnd = indexOf(c.body, next, dataStart);
            if (dataEnd < 0) {
                return null;
            }
            if (headers.contains("name=\"file\"")) {
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(c.body, dataStart, data, 0, data.length);
                return data;
            }
            part = dataEnd + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** GET /photos/<name>: an uploaded photo. */
    JSONObject photo(Call c) {
        byte[] bytes = photos.get(c.path.substring("/photos/".length()));
        if (bytes == null) {
            c.raw(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            c.raw(200, "image/jpeg", bytes);
        }
        return null;
    }

    /**
     * type is one of is_listed, mobile_video, message, notification_missedcall,
     * notification_message; action is "1" or "0". The reply has no errorcode on success.
     */
    JSONObject updateSetting(Call c) throws JSONException {
        String type = c.param("type", "");
        String action = c.param("action", "");
        if (!action.equals("1") && !action.equals("0")) {
            return Call.fail("400", "Unknown setting value");
        }
        User u = c.user;
        switch (type) {
            case "is_listed":
                u.isListed = action;
                break;
            case "mobile_video":
                u.mobileVideo = action;
                break;
            case "message":
                u.message = action;
                break;
            case "notification_missedcall":
                u.notificationMissedcall = Integer.parseInt(action);
                break;
            case "notification_message":
                u.notificationMessage = Integer.parseInt(action);
                break;
            default:
                return Call.fail("400", "Unknown setting");
        }
        return Call.ok().put("user", new JSONObject()
                .put("status", u.statusJson())
                .put("notification", u.notificationJson()));
    }

    /** reason_id must be one of the cancellation reasons; "99" also needs the reason text. */
    JSONObject deleteAccount(Call c) throws JSONException {
        String reasonId = c.param("reason_id", "");
        JSONObject reasons = server.variables.getJSONObject("cancellationReason");
        if (!reasons.has(reasonId)) {
            return Call.fail("Please choose a reason");
        }
        String reason = c.param("reason", "").trim();
        if (reasonId.equals("99") && reason.isEmpty()) {
            return Call.fail("Please tell us why you are leaving");
        }
        deletions.add(new JSONObject()
                .put("user_id", c.user.id)
                .put("reason_id", reasonId)
                .put("reason", reasonId.equals("99") ? reason : reasons.getString(reasonId)));
        server.users.remove(c.user);
        return Call.ok();
    }

    /** The help form: title, email and comment; email and comment must not be empty. */
    JSONObject contact(Call c) throws JSONException {
        String email = c.param("email", "").trim();
        String comment = c.param("comment", "").trim();
        if (email.isEmpty()) {
            return Call.fail("Please enter your email address");
        }
        if (comment.isEmpty()) {
            return Call.fail("Please write your message");
        }
        contacts.add(new JSONObject()
                .put("user_id", c.user.id)
                .put("title", c.param("title", ""))
                .put("email", email)
                .put("comment", comment));
        return Call.ok();
    }

    /** ?rate=1..5 */
    JSONObject appRate(Call c) throws JSONException {
        int rate = c.intParam("rate", 0);
        if (rate < 1 || rate > 5) {
            return Call.fail("The rating must be from 1 to 5");
        }
        return Call.ok();
    }

    static JSONObject page(Call c, String file) {
        c.html(Data.text(file));
        return null;
    }
}
