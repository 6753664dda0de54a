/* Stand-in for the ShareSDK PlatformDb: the signed-in user of one platform, as the stand-in Platform keeps it. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    private final HashMap<String, String> values = new HashMap<String, String>();

    PlatformDb() {
    }

    /** Values by key: "userID", "nickname", "gender", "icon"; null before authorize. */
    public String get(String key) {
        return values.get(key);
    }

    void put(String key, String value) {
        values.put(key, value);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserGender() {
        return get("gender");
    }

    public String getUserIcon() {
        return get("icon");
    }
}
