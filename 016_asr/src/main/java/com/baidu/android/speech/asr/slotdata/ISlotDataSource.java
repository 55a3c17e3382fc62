/*
 * Describes a source of slot values: a type string, a list of string values, and an Observable for
 * change notices, which some implementations return as null.
 */
package com.baidu.android.speech.asr.slotdata;

import com.baidu.android.speech.asr.NoProGuard;

import java.util.List;
import java.util.Observable;

public interface ISlotDataSource extends NoProGuard {
    /**
     * 得到槽位的类型
     */
    public String getDataType();

    /**
     * 得到槽位的值
     */
    public List<String> getData();

    /**
     * 返回被观察者
     */
    public Observable getObserverManager();
}
