package org.cocos2dx.lib.classes;

import android.util.Log;

import org.cocos2dx.lib.common.CommonInterfaces;

/**
 * One call of a Lua global function whose single argument is a JSON object's text.
 */
public class BadamLuaMessage {
    private String function;
    private final BadamJsonObject jsonObject = new BadamJsonObject();

    public BadamLuaMessage func(String name) {
        function = name;
        return this;
    }

    public BadamLuaMessage put(String key, Object value) {
        jsonObject.put(key, value);
        return this;
    }

    public BadamLuaMessage print() {
        Log.d("BadamLuaMessage", function + " " + jsonObject.string());
        return this;
    }

    public void send() {
        TinyCommonTools.sendMessageToLua(CommonInterfaces.getActivity(), function, jsonObject.string());
    }
}
