/*
 * Supplies a fixed slot whose values are the strings "1" through "9", under a type name given at
 * construction; the values never change, so it exposes no Observable and returns null instead.
 */
package com.baidu.android.speech.asr.slotdata;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 槽位类，提供槽位数据
 * 
 */
class IndexSlotSource implements ISlotDataSource {
    private static final int BEGIN_INDEX = 1;
    private static final int END_INDEX = 9;
    private String mSlotName;

    public IndexSlotSource(String slotName) {
        mSlotName = slotName;
    }

    @Override
    public String getDataType() {
        return mSlotName;
    }

    @Override
    public List<String> getData() {
        List<String> indexs = new ArrayList<String>();
        // Builds a fresh list on each call with both bounds included, giving nine entries.
        for (int i = BEGIN_INDEX; i <= END_INDEX; i++) {
            indexs.add(i + "");
        }
        return indexs;
    }

    @Override
    public Observable getObserverManager() {
        return null;
    }
}
