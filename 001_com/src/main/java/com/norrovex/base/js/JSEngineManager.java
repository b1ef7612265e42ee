package com.norrovex.base.js;

import i.b.b.a4;
import i.b.b.f1;
import i.b.b.u3;
import i.b.b.y1;
import i.b.b.y4;

/**
 * JS manager
 */
public class JSEngineManager {

    // Evaluates the script, calls the named function and returns its result as a string
    public String execStringJS(String js, String funName, Object[] obj) {
        f1 rhino = f1.t();
        y4 scope;

        rhino.S0(-1);

        try {
            scope = rhino.g0();

            // The script is evaluated before the lookup, so funName is read from the scope the
            // script ran in.
            rhino.y(scope, js, null, 1, null);
            y1 function = (y1) scope.get(funName, scope);
            Object result = function.call(rhino, scope, scope, obj);

            String mUrl;
            // Strings are returned as they are, the two wrapper types give their default String
            // value, and anything else falls back to toString().
            if (result instanceof String) {
                mUrl = (String) result;
            } else if (result instanceof u3) {
                u3 scriptableObject = (u3) result;
                mUrl = (String) scriptableObject.getDefaultValue(String.class);
            } else if (result instanceof a4) {
                a4 scriptableObject = (a4) result;
                mUrl = (String) scriptableObject.getDefaultValue(String.class);
            } else {
                mUrl = result.toString();
            }
            return mUrl;
        } finally {
            f1.z();
        }
    }
}
