/*
 * Builds Java objects from org.json trees by reflection. parseObject creates the target with
 * newContainerInstance and then either copies every key into a Map or fills declared fields,
 * superclass first, through setFieldFromJson. parseArray handles array and collection targets, and
 * parseElement sends each JSON element back into parseArray or parseObject, so nested structures
 * are built top-down. Most per-field failures are swallowed and leave that field at its
 * constructor value, so partly matching JSON still yields an object. Targets need an accessible
 * no-argument constructor or must be exactly Map, List or Set.
 */
package com.baidu.android.pay.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json to bean parser.
 * 
 */
class JsonToBeanParser {

	/**
	 * parse a json array.
	 * 
	 * @param jarry
	 *            json array, jsonarray对象
	 * @param clazz
	 *            class type,class 类型
	 * @return the instance, 相应的对象
	 */
	public static <T> T parseArray(JSONArray jarry, Class<T> clazz) throws JSONException {
		// Returns null rather than an empty container for null or JSONObject.NULL input; a class
		// that is neither an array nor a collection also yields null.
		if (clazz == null || JsonTypeUtil.isJsonNull(jarry)) {
			return null;
		}
		Object obj = null;
		if (JsonTypeUtil.isArrayType(clazz)) {
			// The component type drives element parsing, so Foo[].class reads each entry as a Foo.
			obj = parseObjectArray(jarry, clazz.getComponentType());
		} else if (JsonTypeUtil.isCollectionType(clazz)) {
			obj = parseCollection(jarry, clazz);
		}
		@SuppressWarnings("unchecked")
		T t = (T) obj;
		return t;
	}

	/**
	 * parse a json object.
	 * 
	 * @param json
	 *            json object
	 * @param clazz
	 *            class type.
	 * @return bean instance.
	 */
	public static <T> T parseObject(JSONObject json, Class<T> clazz) throws JSONException {
		if (clazz == null || JsonTypeUtil.isJsonNull(json)) {
			return null;
		}
		// Throws JSONException for any interface other than Map, List or Set, or for a class that
		// cannot be instantiated.
		Object result = newContainerInstance(clazz);
		if (result != null) {
			// Map targets keep raw JSON values, while any other class is filled field by field.
			if (JsonTypeUtil.isMapType(clazz)) {
				fillMap((Map<String, Object>) result, json);
			} else {
				fillFields(json, clazz, result);
			}
		}
		@SuppressWarnings("unchecked")
		T t = (T) result;
		return t;
	}

	/**
	 * set the value of the declared fields and superclass.
	 * 
	 * @param json
	 *            json object.jsonobject 对象
	 * @param clazz
	 * @param obj
	 */
	private static void fillFields(JSONObject json, Class<?> clazz, Object obj) {
		if (clazz == null) {
			return;
		}

		// Recursing before the loop sets superclass fields first; a name declared in both classes
		// is read from the same JSON key for each.
		fillFields(json, clazz.getSuperclass(), obj);

		Field[] fields = clazz.getDeclaredFields();
		for (Field f : fields) {
			setFieldFromJson(json, obj, f);
		}
	}

	/**
	 * set the value of the declared field.
	 * 
	 * @param json
	 *            json object.
	 * @param obj
	 *            java bean object.
	 * @param field
	 *            java bean field.
	 */
	private static void setFieldFromJson(JSONObject json, Object obj, Field field) {
		Class<?> type = field.getType();
		String fieldName = field.getName();
		try {
			Object fieldValue = null;

			// For primitive int, long, float and double, getInt, getLong and getDouble also accept
			// numeric strings such as "12". A missing key throws, which leaves fieldValue null, so
			// setFieldValue skips the field.
			if (JsonTypeUtil.isBasicType(type)) {
				if (int.class.isAssignableFrom(type)) {
					try {
						fieldValue = json.getInt(fieldName);
					} catch (JSONException e) {
						if (JsonUtil.DEBUG) {
							e.printStackTrace();
						}
					}
				} else if (long.class.isAssignableFrom(type)) {
					try {
						fieldValue = json.getLong(fieldName);
					} catch (JSONException e) {
						if (JsonUtil.DEBUG) {
							e.printStackTrace();
						}
					}
				} else if (float.class.isAssignableFrom(type) || double.class.isAssignableFrom(type)) {
					try {
						// The (Object) cast keeps this a reference conditional. Without it, the
						// Float would be promoted to double and boxed as a Double, which field.set
						// rejects for a float field.
						fieldValue = float.class.isAssignableFrom(type) ? Float.valueOf((float) json.getDouble(fieldName)) : (Object) json.getDouble(fieldName);
					} catch (JSONException e) {
						if (JsonUtil.DEBUG) {
							e.printStackTrace();
						}
					}
				} else if (JsonTypeUtil.isBooleanType(type)) {
					try {
						fieldValue = json.getBoolean(fieldName);
					} catch (JSONException e) {
						if (JsonUtil.DEBUG) {
							e.printStackTrace();
						}
					}
				} else {
					// Other basic types, such as String or boxed numbers, take the raw value from
					// opt, and field.set rejects any type mismatch, which the outer catch drops.
					fieldValue = json.opt(fieldName);
				}
			} else if (JsonTypeUtil.isArrayType(type) || JsonTypeUtil.isCollectionType(type)) {
				// optJSONArray gives null for a missing or non-array value, which parseArray then
				// passes through as null.
				fieldValue = parseArray(json.optJSONArray(fieldName), type);
			} else if (JsonTypeUtil.isBeanType(type)) {
				// json object.
				fieldValue = parseObject(json.optJSONObject(fieldName), type);
			} else {
				// Map-typed fields land here because isBeanType excludes maps, so such fields are
				// skipped.
				throw new Exception("unknow type!");
			}
			setFieldValue(obj, field, fieldValue);
		} catch (Exception e) {
			if (JsonUtil.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * set the value to the declared field.
	 * 
	 * @param obj
	 *            java bean object.
	 * @param field
	 *            java bean field.
	 * @param value
	 *            the value of field.
	 */
	private static void setFieldValue(Object obj, Field field, Object value) {
		// Null and empty-string values are skipped, so the field keeps whatever the constructor
		// set.
		if (obj == null || field == null || value == null || "".equals(value)) {
			return;
		}

		try {
			Class<?> type = field.getType();
			field.setAccessible(true);
			// Date fields expect "yyyy-MM-dd HH:mm:ss" text; if parsing fails, the exception is
			// caught and the field is left unchanged.
			if (Date.class.isAssignableFrom(type)) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				field.set(obj, sdf.parse(value.toString()));
			} else {
				field.set(obj, value);
			}
		} catch (Exception e) {
			if (JsonUtil.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * JSONObject转Map时，keySet集合中的key值为{@link String}型。
	 * 
	 * @param map
	 *            目标map
	 * @param json
	 *            json object.
	 */
	private static void fillMap(Map<String, Object> map, JSONObject json) {
		try {
			// Values are stored as org.json returns them, so nested objects stay JSONObject and
			// JSON null stays JSONObject.NULL. A JSONException stops the copy but keeps the keys
			// already put.
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.get(key);
				map.put(key, value);
			}
		} catch (JSONException e) {
			if (JsonUtil.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析JSONArray数组到java对象,用于内部解析
	 * 
	 * @param jarry
	 *            jsonarray对象.
	 * @param clazz
	 *            bean类型.
	 * @return 返回结果集.
	 */
	private static <T> T[] parseObjectArray(JSONArray jarry, Class<T> clazz) {
		if (JsonTypeUtil.isJsonNull(jarry) || clazz == null) {
			return null;
		}
		int length = jarry.length();
		// Array.newInstance with the component type gives a correctly typed array, for example
		// Foo[] rather than Object[].
		T[] values = (T[]) Array.newInstance(clazz, length);

		// When the component type is itself an array or collection, each element is read as a
		// nested JSON array.
		boolean isArray = JsonTypeUtil.isArrayType(clazz)
				|| JsonTypeUtil.isCollectionType(clazz);

		try {
			// A JSONException on one element ends the loop; later slots stay null, but the partly
			// filled array is still returned.
			for (int i = 0; i < length; i++) {
				values[i] = parseElement(jarry, i, clazz, isArray);
			}
		} catch (JSONException e) {
			if (JsonUtil.DEBUG) {
				e.printStackTrace();
			}
		}

		return values;
	}

	/**
	 * 解析JSONARRAY到Collection到java对象,用于内部解析
	 * 
	 * @param jarry
	 *            jsonarray对象.
	 * @param clazz
	 *            数组类型.
	 * @return 返回结果集.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T parseCollection(JSONArray jarry, Class<T> clazz) throws JSONException {
		if (JsonTypeUtil.isJsonNull(jarry) || !JsonTypeUtil.isCollectionType(clazz)) {
			return null;
		}

		Class<?> deepType = null;
		// The element type comes only from the generic superclass of clazz: class Users extends
		// ArrayList<User> yields User. An interface or raw class gives none, and the method then
		// returns null.
		Type superType = clazz.getGenericSuperclass();
		if (superType instanceof ParameterizedType) {
			Type[] types = ((ParameterizedType) superType).getActualTypeArguments();
			if (types != null && types.length > 0 && types[0] instanceof Class) {
				deepType = (Class<?>) types[0];
			}
		}

		if (deepType == null) {
			return null;
		}

		Collection<Object> collection = (Collection<Object>) newContainerInstance(clazz);

		boolean isArray = JsonTypeUtil.isArrayType(deepType)
				|| JsonTypeUtil.isCollectionType(deepType);

		try {
			for (int i = 0; i < jarry.length(); i++) {
				// Each element must be a JSON object, or a JSON array when deepType is a
				// container. A scalar element throws and ends the loop, keeping the items added so
				// far.
				Object ele = parseElement(jarry, i, deepType, isArray);
				collection.add(ele);
			}
		} catch (JSONException e) {
			if (JsonUtil.DEBUG) {
				e.printStackTrace();
			}
		}

		return (T) collection;
	}

	/**
	 * 主要用于判断数组的每个元素类型.
	 * 
	 * @param jarry
	 *            jsonarray对象.
	 * @param position
	 *            索引位置.
	 * @param clazz
	 *            数组类型.
	 * @param isArray
	 *            是否是数组.
	 * @return
	 */
	private static <T> T parseElement(JSONArray jarry, int position, Class<T> clazz,
			boolean isArray) throws JSONException {
		// The caller computes isArray once from the element type, so every element of one array is
		// read the same way.
		if (isArray) {
			// array.
			return parseArray(jarry.getJSONArray(position), clazz);
		} else {
			// json object.
			return parseObject(jarry.getJSONObject(position), clazz);
		}
	}

	/*
	 * parse a instance for the giving class type.
	 */
	private static <T> T newContainerInstance(Class<T> type) throws JSONException {
		if (type == null) {
			return null;
		}
		Object obj = null;
		// Only these three exact interfaces get a default implementation; any other interface,
		// such as Collection, throws.
		if (type.isInterface()) {
			if (type.equals(Map.class)) {
				obj = new HashMap<String, Object>();
			} else if (type.equals(List.class)) {
				obj = new ArrayList<Object>();
			} else if (type.equals(Set.class)) {
				obj = new HashSet<Object>();
			} else {
				throw new JSONException("unknown interface: " + type);
			}
		} else {
			try {
				// newInstance needs an accessible no-argument constructor, and any failure is
				// rethrown as a JSONException naming the type.
				obj = type.newInstance();
			} catch (Exception e) {
				throw new JSONException("unknown class type: " + type);
			}
		}

		@SuppressWarnings("unchecked")
		T t = (T) obj;
		return t;
	}
}
