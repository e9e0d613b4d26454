package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the cocos2d-x Lua VM's bridge: there is no Lua VM here, so each call of a Lua global
 * function is logged and kept, in order, as {function, value} for the host's side to read back.
 */
public class Cocos2dxLuaJavaBridge {

    public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<>());

    public static int callLuaGlobalFunctionWithString(String function, String value) {
        Log.d("Cocos2dxLuaJavaBridge", function + "(" + value + ")");
        calls.add(new String[]{function, value});
        return 0;
    }
}
