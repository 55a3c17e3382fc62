/*
 * Orders history user records newest first by their timesap value, so a sort puts the largest
 * timesap at index 0.
 */
package com.baidu.android.pay.util;

import com.baidu.android.account.model.HistroyUser;

import java.util.Comparator;

class HistroyUserTimeComparator implements Comparator<HistroyUser> {
	public int compareByTimestamp(HistroyUser paramHistroyUser1, HistroyUser paramHistroyUser2) {
		// Returning -1 for the larger value gives descending order; equal values return 0 and keep
		// their relative order under a stable sort.
		if (paramHistroyUser1.timesap > paramHistroyUser2.timesap) {
			return -1;
		}
		if (paramHistroyUser1.timesap < paramHistroyUser2.timesap) {
			return 1;
		}
		return 0;
	}

	@Override
	public int compare(HistroyUser paramHistroyUser1, HistroyUser paramHistroyUser2) {
		return compareByTimestamp(paramHistroyUser1, paramHistroyUser2);
	}
}
