/*
 * Stand-in for the call dispatcher of Tencent's qqlive jsapi module (not served by any registry).
 *
 * A page calls native code with a JSON request {"method": name, "params": value}. invoke finds a
 * public method of that name on the JsApi object (declared by the JsApi subclass, not static) whose
 * parameters fit the params, calls it, and answers JSON:
 *   {"code":200,"result":...}  the method returned a value
 *   {"code":204}               the method returned nothing
 *   {"code":100,"msg":...}     not a bridge call, or no such method for these params (not handled)
 *   {"code":500,"msg":...}     the method threw
 * params fit as follows: absent or null calls a method without parameters; a JSON array is spread
 * over the parameters in order; any other value (an object, a string, a number, a boolean) is the
 * single argument. Arguments are converted to String, int, long, double, float, boolean (or their
 * boxes), JSONObject, JSONArray or Object.
 *
 * bridgeScript defines the page-side object window[interfaceName] with invoke(method, params),
 * which sends the request through the QQLiveJavaInterface object when the page has it and through
 * prompt() otherwise and returns the parsed answer; on(event, fn) to listen for native messages;
 * and _handleMessageFromQQLive(message), which native code calls with {"event":..,"data":..}.
 */
package com.tencent.qqlive.module.jsapi.api;

import android.content.Context;

import com.tencent.qqlive.module.jsapi.webview.JsBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class JsInvoker {
    public static final int CODE_OK = 200;
    public static final int CODE_NO_CONTENT = 204;
    public static final int CODE_NOT_HANDLED = 100;
    public static final int CODE_ERROR = 500;

    public final Context context;
    public final String interfaceName;
    public final JsApi api;
    public final String bridgeScript;

    public JsInvoker(Context context, String interfaceName, JsApi api) {
        this.context = context;
        this.interfaceName = interfaceName;
        this.api = api;
        this.bridgeScript = buildBridgeScript(interfaceName);
    }

    public String invoke(JsBridge bridge, String request) {
        String name;
        Object params;
        try {
            JSONObject call = new JSONObject(request);
            name = call.getString("method");
            params = call.opt("params");
        } catch (JSONException | NullPointerException e) {
            return answer(CODE_NOT_HANDLED, "not a bridge call: " + e.getMessage(), null);
        }
        Object[] args = params == null || params == JSONObject.NULL ? new Object[0]
                : params instanceof JSONArray ? toArray((JSONArray) params) : new Object[]{params};
        for (Method method : api.getClass().getMethods()) {
            if (!method.getName().equals(name) || !isPageCallable(method)
                    || method.getParameterTypes().length != args.length) {
                continue;
            }
            Object[] converted;
            try {
                converted = convert(method.getParameterTypes(), args);
            } catch (IllegalArgumentException e) {
                continue;
            }
            try {
                Object result = method.invoke(api, converted);
                return result == null ? answer(CODE_NO_CONTENT, null, null) : answer(CODE_OK, null, result);
            } catch (InvocationTargetException e) {
                return answer(CODE_ERROR, String.valueOf(e.getCause()), null);
            } catch (IllegalAccessException e) {
                return answer(CODE_ERROR, e.toString(), null);
            }
        }
        return answer(CODE_NOT_HANDLED, "no method " + name + " for " + args.length + " argument(s)", null);
    }

    private static boolean isPageCallable(Method method) {
        Class<?> owner = method.getDeclaringClass();
        return !Modifier.isStatic(method.getModifiers()) && owner != JsApi.class && JsApi.class.isAssignableFrom(owner);
    }

    private static Object[] toArray(JSONArray array) {
        Object[] values = new Object[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.opt(i);
        }
        return values;
    }

    private static Object[] convert(Class<?>[] types, Object[] values) {
        Object[] converted = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            converted[i] = convert(types[i], values[i]);
        }
        return converted;
    }

    private static Object convert(Class<?> type, Object value) {
        if (value == null || value == JSONObject.NULL) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("null for " + type);
            }
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == Object.class || type.isInstance(value)) {
            return value;
        }
        try {
            if (type == int.class || type == Integer.class) {
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
            }
            if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
            }
            if (type == double.class || type == Double.class) {
                return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
            }
            if (type == float.class || type == Float.class) {
                return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
            }
            if ((type == boolean.class || type == Boolean.class)
                    && ("true".equals(value.toString()) || "false".equals(value.toString()))) {
                return Boolean.parseBoolean(value.toString());
            }
            if (type == JSONObject.class && value instanceof String) {
                return new JSONObject((String) value);
            }
            if (type == JSONArray.class && value instanceof String) {
                return new JSONArray((String) value);
            }
        } catch (NumberFormatException | JSONException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException(value.getClass().getSimpleName() + " for " + type);
    }

    private static String answer(int code, String message, Object result) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", code);
            if (message != null) {
                answer.put("msg", message);
            }
            if (result != null) {
                answer.put("result", JSONObject.wrap(result));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer.toString();
    }

    private static String buildBridgeScript(String interfaceName) {
        String name = JSONObject.quote(interfaceName);
        return "javascript:(function(){"
                + "var name=" + name + ";"
                + "if(window[name]&&window[name]._native){return;}"
                + "var listeners={};"
                + "window[name]={"
                + "_native:true,"
                + "invoke:function(method,params){"
                + "var request=JSON.stringify({method:method,params:params===undefined?null:params});"
                + "var raw=window.QQLiveJavaInterface?window.QQLiveJavaInterface.invoke(request):prompt(request);"
                + "if(!raw){return {code:100};}"
                + "try{return JSON.parse(raw);}catch(e){return {code:100,msg:String(raw)};}"
                + "},"
                + "on:function(event,fn){(listeners[event]=listeners[event]||[]).push(fn);},"
                + "_handleMessageFromQQLive:function(message){"
                + "if(typeof message==='string'){try{message=JSON.parse(message);}catch(e){message={event:message};}}"
                + "var list=listeners[message.event]||[];"
                + "for(var i=0;i<list.length;i++){list[i](message.data);}"
                + "}"
                + "};"
                + "})();";
    }
}
