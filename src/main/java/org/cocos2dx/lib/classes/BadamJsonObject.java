package org.cocos2dx.lib.classes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject without checked exceptions: a value that JSON can't hold is reported and left out.
 */
public class BadamJsonObject {
    private final JSONObject jsonObject = new JSONObject();

    public BadamJsonObject put(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            TinyCommonTools.reportThrowable(e, "BadamJsonObject");
        }
        return this;
    }

    public JSONObject value() {
        return jsonObject;
    }

    public String string() {
        return jsonObject.toString();
    }
}
