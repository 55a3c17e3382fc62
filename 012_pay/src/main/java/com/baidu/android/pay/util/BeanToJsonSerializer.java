/*
 * Turns any Java value into JSON text by walking it recursively into one shared org.json
 * JSONStringer. serialize classifies the value through JsonTypeUtil and hands it to a writer for
 * null, scalar, array, collection, map or bean. Each container writer calls serialize back for
 * every element, so nesting follows the object graph. Tokens reach the stringer in document order,
 * so the caller reads it only after serialize returns. Each writer catches its own errors and
 * prints them only when JsonUtil.DEBUG is set.
 */
package com.baidu.android.pay.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * java bean to json string serializer.
 * 
 */
class BeanToJsonSerializer {

	/**
	 * serialize the giving object as json string.
	 * 
	 * @param stringer
	 * 
	 * @param obj
	 *            the source object.
	 */
	public static JSONStringer serialize(JSONStringer stringer, Object obj) {
		// Both Java null and JSONObject.NULL end up as JSON null.
		if (JsonTypeUtil.isJsonNull(obj)) {
			writeNull(stringer);
		} else {
			Class<?> clazz = obj.getClass();
			// Basic types are tested first, so a String, boxed number, char or Boolean goes
			// straight to value() instead of being treated as a bean.
			if (JsonTypeUtil.isBasicType(clazz)) {
				writeValue(stringer, obj);
			} else if (JsonTypeUtil.isArrayType(clazz)) {
				writeArray(stringer, obj);
			} else if (JsonTypeUtil.isCollectionType(clazz)) {
				writeCollection(stringer, (Collection<?>) obj);
			} else if (JsonTypeUtil.isMapType(clazz)) {
				writeMap(stringer, (Map<?, ?>) obj);
			} else {
				// Anything not matched above, such as a plain model class, becomes a JSON object
				// of its instance fields.
				writeObject(stringer, obj);
			}
		}
		return stringer;
	}

	/*
	 * write null value.
	 */
	private static void writeNull(JSONStringer stringer) {
		try {
			stringer.value(null);
		} catch (JSONException e) {
			if (JsonUtil.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * write basic value.
	 */
	private static void writeValue(JSONStringer stringer, Object obj) {
		try {
			stringer.value(obj);
		} catch (JSONException e) {
			if (JsonUtil.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * write array.
	 */
	private static JSONStringer writeArray(JSONStringer stringer, Object obj) {
		try {
			stringer.array();
			// Array.get also works on primitive arrays by boxing each element, so int[]{1, 2} is
			// written as [1,2].
			for (int i = 0; i < Array.getLength(obj); i++) {
				serialize(stringer, Array.get(obj, i));
			}
			stringer.endArray();
		} catch (Exception e) {
			if (JsonUtil.DEBUG) {
				e.printStackTrace();
			}
		}
		return stringer;
	}

	/*
	 * write collection.
	 */
	private static void writeCollection(JSONStringer stringer, Collection<?> collection) {
		try {
			stringer.array();
			for (Object obj : collection) {
				serialize(stringer, obj);
			}

			stringer.endArray();
		} catch (Exception e) {
			if (JsonUtil.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * write map.
	 */
	private static void writeMap(JSONStringer stringer, Map<?, ?> map) {
		try {
			stringer.object();
			Set<?> entrys = map.entrySet();
			for (@SuppressWarnings("rawtypes")
			Iterator iterator = entrys.iterator(); iterator.hasNext();) {
				@SuppressWarnings("unchecked")
				Entry<String, Object> item = (Entry<String, Object>) iterator.next();
				// Keys must be Strings: key(String) needs one, and any other key type throws
				// inside the loop, which the catch below turns into abandoning the rest of the
				// map.
				stringer.key(item.getKey());
				serialize(stringer, item.getValue());
			}
			stringer.endObject();
		} catch (Exception e) {
			if (JsonUtil.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * write java bean object.
	 */
	private static void writeObject(JSONStringer stringer, Object obj) {
		try {
			stringer.object();
			Class<?> clazz = obj.getClass();
			writeFields(stringer, clazz, obj);
			stringer.endObject();
		} catch (Exception e) {
			if (JsonUtil.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * filter from super to sub of a class
	 */
	private static void writeFields(JSONStringer stringer, Class<?> clazz, Object obj) {
		// The recursion stops once it climbs past Object, whose superclass is null.
		if (clazz == null) {
			return;
		}
		// Superclass fields are written before the subclass's own, so keys come out base-first,
		// and a field name hidden in a subclass is written twice.
		writeFields(stringer, clazz.getSuperclass(), obj);
		Field[] fileds = clazz.getDeclaredFields();
		for (Field f : fileds) {
			// Static fields (constants, serialVersionUID) belong to the class, not the bean's data.
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				f.setAccessible(true);
				Object value = f.get(obj);
				// Date fields are written as "yyyy-MM-dd HH:mm:ss" text. A null Date makes format
				// throw before key() is reached, so that field is left out of the object entirely.
				if (Date.class.isAssignableFrom(f.getType())) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					value = sdf.format((Date) value);
				}
				stringer.key(f.getName());
				serialize(stringer, value);
			} catch (Exception e) {
			}
		}
	}
}
