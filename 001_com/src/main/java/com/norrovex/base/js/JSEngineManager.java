/*
 * Runs a caller-supplied JavaScript source with the Rhino engine and calls one named function in
 * it. The function's return value is turned into a Java string.
 */
package com.norrovex.base.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * JS manager
 */
public class JSEngineManager {

    // Evaluates the script, calls the named function and returns its result as a string
    public String execStringJS(String js, String funName, Object[] obj) {
        Context rhino = Context.enter();
        Scriptable scope;

        // Level -1 makes Rhino interpret the script instead of compiling it to JVM bytecode, which
        // Android cannot load at runtime.
        rhino.setOptimizationLevel(-1);

        try {
            scope = rhino.initStandardObjects();

            // Evaluating the whole source first defines its top-level functions in scope, so the
            // lookup below can find funName.
            rhino.evaluateString(scope, js, null, 1, null);
            Function function = (Function) scope.get(funName, scope);
            Object result = function.call(rhino, scope, scope, obj);

            String mUrl;
            // Wrapped Java objects and JS objects are each asked for their string default value,
            // and anything else falls back to toString.
            if (result instanceof String) {
                mUrl = (String) result;
            } else if (result instanceof NativeJavaObject) {
                NativeJavaObject scriptableObject = (NativeJavaObject) result;
                mUrl = (String) scriptableObject.getDefaultValue(String.class);
            } else if (result instanceof ScriptableObject) {
                ScriptableObject scriptableObject = (ScriptableObject) result;
                mUrl = (String) scriptableObject.getDefaultValue(String.class);
            } else {
                mUrl = result.toString();
            }
            return mUrl;
        } finally {
            // Exit runs even when evaluation or the call throws, so every enter on this thread is
            // matched.
            Context.exit();
        }
    }
}
