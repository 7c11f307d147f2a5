/*
 * Converts between JSON text and Java objects on Android's org.json. A Map becomes a JSON object
 * of its entries and any other object a JSON object of its public fields; parsing fills a Map
 * with the object's values (nested objects stay JSONObject) or a new bean's public fields.
 */
package com.renrotec.platform;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

public class JSONHelper {
	public static String toJSON(Object o) {
		try {
			return toValue(o).toString();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object toValue(Object o) throws JSONException, IllegalAccessException {
		if (o == null) {
			return JSONObject.NULL;
		}
		if (o instanceof String || o instanceof Number || o instanceof Boolean) {
			return o;
		}
		JSONObject j = new JSONObject();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				j.put(String.valueOf(e.getKey()), toValue(e.getValue()));
			}
		} else {
			for (Field f : o.getClass().getFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					j.put(f.getName(), toValue(f.get(o)));
				}
			}
		}
		return j;
	}

	public static <T> T parseObject(String json, Class<T> c) throws JSONException {
		return parseObject(new JSONObject(json), c);
	}

	@SuppressWarnings("unchecked")
	public static <T> T parseObject(JSONObject j, Class<T> c) throws JSONException {
		try {
			T o = c.newInstance();
			if (o instanceof Map) {
				Iterator<String> keys = j.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					((Map<String, Object>) o).put(key, j.get(key));
				}
				return o;
			}
			for (Field f : c.getFields()) {
				String key = f.getName();
				if (Modifier.isStatic(f.getModifiers()) || !j.has(key)) {
					continue;
				}
				Class<?> t = f.getType();
				if (t == long.class || t == Long.class) {
					f.set(o, j.getLong(key));
				} else if (t == int.class || t == Integer.class) {
					f.set(o, j.getInt(key));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(o, j.getBoolean(key));
				} else {
					f.set(o, j.getString(key));
				}
			}
			return o;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new JSONException(e.toString());
		}
	}
}
