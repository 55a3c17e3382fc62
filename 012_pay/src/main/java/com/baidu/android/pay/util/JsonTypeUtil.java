package com.baidu.android.pay.util;

import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

class JsonTypeUtil {

	/**
	 * 判断json对象是否为空值
	 * 
	 * @param obj
	 * @return 为空值返回true,否则返回false
	 */
	public static boolean isJsonNull(Object obj) {
		if (obj == JSONObject.NULL) {
			return true;
		}
		// A plain Java null counts as empty; any other non-JSONObject value does not.
		return obj == null ? true : false;
	}

	/**
	 * 判断是否为boolean型.
	 * 
	 * @param clazz
	 *            类型
	 * @return boolean型(true or false),返回true,否则返回false
	 */
	public static boolean isBooleanType(Class<?> clazz) {
		if (clazz != null
				&& (boolean.class.isAssignableFrom(clazz) || Boolean.class.isAssignableFrom(clazz))) {
			return true;
		}
		return false;
	}

	/**
	 * whether is number type.
	 * 
	 * @param clazz
	 *            class type.
	 * @return number type, return true, or else return false.
	 */
	public static boolean isNumberType(Class<?> clazz) {
		// Primitive classes are tested one by one because Number.class is not assignable from
		// int.class and the like. Boxed types match through Number.
		if (clazz != null
				&& (byte.class.isAssignableFrom(clazz) || short.class.isAssignableFrom(clazz)
						|| int.class.isAssignableFrom(clazz) || long.class.isAssignableFrom(clazz)
						|| float.class.isAssignableFrom(clazz)
						|| double.class.isAssignableFrom(clazz) || Number.class
						.isAssignableFrom(clazz))) {
			return true;
		}
		return false;
	}

	/**
	 * whether is String type.
	 * 
	 * @param clazz
	 *            class type.
	 * @return return true if string type, or else return false.
	 */
	public static boolean isStringType(Class<?> clazz) {
		// char and Character count as string values, so they are read and written as JSON strings.
		if (clazz != null && (String.class.isAssignableFrom(clazz)
				|| char.class.isAssignableFrom(clazz) || Character.class.isAssignableFrom(clazz))) {
			return true;
		}
		return false;
	}

	/**
	 * whether is basic type (boolean,number or string).
	 * <p>
	 * string is a kind of special basic type.
	 * 
	 * @param clazz
	 *            class type.
	 * @return if it's basic type, return true, or else return false.
	 */
	public static boolean isBasicType(Class<?> clazz) {
		if (isBooleanType(clazz) || isNumberType(clazz) || isStringType(clazz)) {
			return true;
		}
		return false;
	}

	/**
	 * whether is bean type(exclude array,Collection,Map and basic type).
	 * 
	 * @param clazz
	 *            class type.
	 * @return bean object, return true, or else return false.
	 */
	public static boolean isBeanType(Class<?> clazz) {
		// Anything that is not basic, an array, a Collection or a Map is treated as a bean. This
		// includes interfaces and Date.
		if (clazz == null) {
			return false;
		}
		if (isBasicType(clazz)
				|| isArrayType(clazz)
				|| isCollectionType(clazz)
				|| isMapType(clazz)) {
			return false;
		}
		return true;
	}

	/**
	 * whether is array type.
	 * 
	 * @param clazz
	 *            class type.
	 * @return array type, true or false.
	 */
	public static boolean isArrayType(Class<?> clazz) {
		if (clazz != null && clazz.isArray()) {
			return true;
		}
		return false;
	}

	/**
	 * whether is collection type.
	 * 
	 * @param clazz
	 *            class type.
	 * @return collection type, return true, or else return false.
	 */
	public static boolean isCollectionType(Class<?> clazz) {
		if (clazz != null && Collection.class.isAssignableFrom(clazz)) {
			return true;
		}

		return false;
	}

	/**
	 * whether is map type.
	 * 
	 * @param clazz
	 *            class type.
	 * @return map return true, or else return false.
	 */
	public static boolean isMapType(Class<?> clazz) {
		if (clazz != null && Map.class.isAssignableFrom(clazz)) {
			return true;
		}

		return false;
	}
}
