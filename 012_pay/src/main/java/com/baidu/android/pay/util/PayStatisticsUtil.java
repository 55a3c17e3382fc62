package com.baidu.android.pay.util;

import com.baidu.android.account.util.StatisticsUtil;

/** The pay name of the statistics helper; its static methods are StatisticsUtil's. */
public class PayStatisticsUtil extends StatisticsUtil {
}
