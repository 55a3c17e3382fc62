/*
 * Turns a JSON array into a list of model objects by parsing each element's JSON text into the
 * given prototype for the first element and into clones of it for the rest. A null or empty array
 * gives null, not an empty list.
 */
package com.baidu.music.helper;

import com.baidu.music.model.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper<T extends BaseObject> {

	public List<T> parseJSONArray(JSONArray jsonArray, T object) {
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}

		List<T> result = new ArrayList<T>();
		int length = jsonArray.length();
		JSONObject tmpJSONObject = null;
		T tmpObject = object;
		for (int i = 0; i < length; i++) {
			tmpJSONObject = jsonArray.optJSONObject(i);
			if (tmpJSONObject != null) {
				tmpObject.parse(tmpJSONObject.toString());
			}

			if (tmpObject != null) {
				result.add(tmpObject);
			}
			// A fresh clone is taken after each add so that the next element does not overwrite an
			// object already in the list.
			tmpObject = (T) object.clone();
		}

		return result;
	}
}
