/*
 * Gives the app its entry points into the feedback client. One shared instance holds a context and
 * an FBMessageManager. Each public call first checks that a context is present. It then either
 * writes user or push details through UserInfo and calls sendInfo, or passes sending and fetching
 * to the message manager. Local history is read straight from MessageStore to tell whether any
 * conversation exists. The class javadoc lists setup steps, but the code itself enforces only a
 * non-null context and non-negative fetch arguments.
 */
package com.baidu.android.feedback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;
import com.baidu.android.feedback.db.MessageStore;
import com.baidu.android.feedback.message.FBMessageManager;
import com.baidu.android.feedback.ui.FeedbackActivity;
import com.baidu.android.feedback.util.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * FeedbackManager 是百度云反馈系统的接入类。 该类用来进行反馈系统的接入配置。
 * <p>
 * 使用流程：<br>
 * 1. 初始化 FeedbackManager。 <br>
 * 2. （可选）设置用户的 userName，contact 信息，以帮助客服和用户方便联系。 <br>
 * 3. 启动反馈。 <br>
 *     可以使用自带的反馈界面，也可由应用自定义。 <br>
 * 4. 注册。 <br>
 */
public class FeedbackManager {

    private static final String TAG = "FeedbackManager";

    /**
     * Created once by getInstance and kept for the life of the process. The context passed on that
     * first call is the one every later call uses; contexts passed on later calls are ignored.
     */
    private static FeedbackManager sInstance;

    private FBMessageManager mMessageManager;

    private String mApiKey;

    private Context mContext;

    private FeedbackManager(Context context) {
        mContext = context;
        mMessageManager = FBMessageManager.getInstance(mContext);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances, each
     * with its own FBMessageManager.
     */
    public static synchronized FeedbackManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FeedbackManager(context);
        return sInstance;
    }


    /**
     * 注册到百度云反馈服务，并保存 apikey。
     * @param apikey
     */
    public void register(String apikey) {
        if (!hasInit()) {
            Log.w(TAG, "Please get FeedbackManager with context first");
            return;
        }

        // The apikey becomes the message manager's session id and is also persisted through
        // UserInfo; both happen before sendInfo is called.
        mMessageManager.setSessionId(apikey);

        mApiKey = apikey;

        UserInfo.setApiKey(mContext, mApiKey);

        mMessageManager.sendInfo();
    }

    /**
     * 注册到百度云反馈服务：
     * 携带用户名和联系方式信息的注册
     * api 接入参考 {@link #register(String)}
     * @param apikey 同 api 描述
     * @param userName 用户名
     * @param contact 用户的联系方式，例如手机号
     */
    public void register(String apikey, String userName, String contact) {
        if (!hasInit()) {
            Log.w(TAG, "Please get FeedbackManager with context first");
            return;
        }

        mMessageManager.setSessionId(apikey);

        mApiKey = apikey;

        UserInfo.setApiKey(mContext, mApiKey);

        // An empty or null name or contact is skipped, so a previously stored value is left as it
        // was rather than cleared.
        if (!TextUtils.isEmpty(userName)) {
            UserInfo.setUserName(mContext, userName);
        }

        if (!TextUtils.isEmpty(contact)) {
            UserInfo.setUserContact(mContext, contact);
        }

        mMessageManager.sendInfo();
    }

    /**
     * Returns false only when getInstance was first called with a null context, because the
     * constructor is the sole place mContext is set.
     */
    private boolean hasInit() {
        if (mContext == null)
            return false;
        return true;
    }

    public void setUserInfo(String userName, String contact) {
        if (!hasInit()) {
            Log.w(TAG, "Please get FeedbackManager with context first");
            return;
        }

        if (!TextUtils.isEmpty(userName)) {
            UserInfo.setUserName(mContext, userName);
        }

        if (!TextUtils.isEmpty(contact)) {
            UserInfo.setUserContact(mContext, contact);
        }

        mMessageManager.sendInfo();
    }

    public void setupPush(String userId, String channelId) {
        if (!hasInit()) {
            Log.w(TAG, "Please init FeedbackManager first");
            return;
        }

        UserInfo.setUserId(mContext, userId);
        UserInfo.setChannelId(mContext, channelId);

        mMessageManager.sendInfo();
    }

    public void disablePush() {
        if (!hasInit()) {
            Log.w(TAG, "Please init FeedbackManager first");
            return;
        }

        // Unbinding writes the string "0" for both ids rather than removing them, then calls
        // sendInfo just as setupPush does.
        UserInfo.setUserId(mContext, "0");
        UserInfo.setChannelId(mContext, "0");

        mMessageManager.sendInfo();
    }

    /**
     * <p>发送一条反馈信息到反馈云端服务器</p>
     * @param message 想要发出的一条反馈文本
     * @param listener 反馈结果的回调，参看 {@link FeedbackListener}
     */
    public void sendFeedback(String message, FeedbackListener listener) {
        if (!hasInit()) {
            Log.w(TAG, "Please get FeedbackManager with context first");
            return;
        }
        mMessageManager.sendFeedback(message, listener);
    }

    /**
     * <p>获取反馈消息列表，可以实现上拉刷新和下拉更多</p>
     * * @param itemId 每一条消息都是有唯一 id 的，不能为负数
     * * @param num_item 希望获得多少消息，不能为负数
     * * @param isUpdate 获取消息的方向
     * * @param msgListener 返回消息的回调，参看 {@link FeedbackListener}
     */
    public void fetchFeedback(int itemId, int num_item, boolean isUpdate,
                              FeedbackListener msgListener) {
        if (!hasInit()) {
            Log.w(TAG, "Please get FeedbackManager with context first");
            return;
        }

        // A negative start id or count is rejected before anything reaches the message manager.
        // The listener, if one is given, receives ERROR_PARAM_INVALID with an empty list and
        // hasMore false. Zero is accepted for both values.
        if (itemId < 0 || num_item < 0) {
            Log.w(TAG, "Param start or limit cannot be negative.");
            if (msgListener != null) {
                msgListener.onFetchResult(ErrorCode.ERROR_PARAM_INVALID, new ArrayList(), false);
            }
            return;
        }
        mMessageManager.fetchFeedback(itemId, num_item, isUpdate, msgListener);
    }

    /**
     * <p>可以启动反馈的 Activity 页面</p>
     */
    public void startFeedbackActivity() {
        if (!hasInit()) {
            Log.w(TAG, "Please get FeedbackManager with context first");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(mContext, FeedbackActivity.class);
        // The stored context may not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * <p>判断本地是否已有反馈消息</p>
     * @return 本地存有至少一条反馈消息时返回 true。
     */
    public boolean hasConversation() {
        if (!hasInit()) {
            Log.w(TAG, "Please get FeedbackManager with context first");
            return false;
        }

        // Asks MessageStore for one message with no lower id bound (start 0, ascending). A null
        // result, as when the database cannot be opened, counts as no conversation.
        List messages = MessageStore.queryMessages(mContext, 0, 1, false);
        if (messages != null && messages.size() > 0) {
            return true;
        }

        return false;
    }
}
