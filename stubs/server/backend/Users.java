// Part of the small working replacement of the app's backend: the accounts, kept in memory.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Users {

    private final Map<Integer, User> byId = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final int startCredit;
    private final String currency;
    private int nextId;

    Users(int firstId, int startCredit, String currency) {
        this.nextId = firstId;
        this.startCredit = startCredit;
        this.currency = currency;
    }

    /** A new account with a fresh id and token and the starting coins. */
    public User create(String userName, String gender) {
        User user = new User(nextId++, newToken());
        user.userName = userName;
        user.name = userName;
        user.gender = gender;
        user.genderPref = gender.equals("1") ? "2" : "1";
        user.credit = startCredit;
        user.currency = currency;
        byId.put(user.id, user);
        byToken.put(user.token, user);
        return user;
    }

    /** Null for a null, empty or unknown token. */
    public User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    public User byId(int id) {
        return byId.get(id);
    }

    /** Every account, oldest first. */
    public List<User> all() {
        return new ArrayList<>(byId.values());
    }

    public void remove(User user) {
        byId.remove(user.id);
        byToken.remove(user.token);
    }

    /** "1" for male, "2" for female, null for anything else ("male"/"1", "female"/"2"). */
    public static String gender(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim().toLowerCase();
        if (v.equals("1") || v.equals("male")) {
            return "1";
        }
        if (v.equals("2") || v.equals("female")) {
            return "2";
        }
        return null;
    }

    private String newToken() {
        String token;
        do {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            token = sb.toString();
        } while (byToken.containsKey(token));
        return token;
    }
}
