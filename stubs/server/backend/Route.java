// Part of the small working replacement of the app's backend (see backend.Server).
package backend;

import org.json.JSONObject;

/**
 * One path of the server. It returns the JSON reply, or null after setting a raw reply on the
 * call (pages, photos).
 */
public interface Route {

    JSONObject handle(Call c) throws Exception;
}
