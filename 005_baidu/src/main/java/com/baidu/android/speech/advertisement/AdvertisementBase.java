/*
 * Carries the two fields used to reconcile local and server advertisements: the identity that
 * serves as the match key, and an operation type that the controller sets and the database helper
 * acts on.
 */
package com.baidu.android.speech.advertisement;

/**
 * 广告信息基类
 */
public class AdvertisementBase
{
    private String mIdentity;
    /**
     * Defaults to 0; the merge step only acts on 2 (insert) and 3 (delete).
     */
    private int mOperationType;
    
    /**
     * 获取广告标识
     */
    public final String getIdentity() {
        return mIdentity;
    }

    /**
     * 设置广告标识
     */
    public final void setIdentity(String identity) {
        mIdentity = identity;
    }
    
    /**
     * 获取最新的广告操作类型：0 默认，1 更新，2 新增，3 删除
     * 
     * @return int the operation type
     */
    public final int getOperationType() {
        return mOperationType;
    }

    /**
     * 设置广告操作类型
     */
    public final void setOperationType(int opt) {
        mOperationType = opt;
    }

    @Override
    public String toString() {
        return "mIdentity=" + mIdentity + ",mOperationType=" + mOperationType;
    }
}
