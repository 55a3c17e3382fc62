/*
 * Fetches a paged topic list and a single topic's song list from an online REST service. Each has
 * a synchronous method that checks input and builds query parameters, and an asynchronous method
 * that wraps the synchronous one in a Job. The Job is submitted to DataRequestThreadPool: its
 * run() stores the result in a field, and its onPostRun() passes that field to the listener. Bad
 * input returns an object marked ERROR_INVALID_PARAMETER, without throwing and without making a
 * request.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.helper.MusicHelper;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.BaseObject;
import com.baidu.music.model.Topic;
import com.baidu.music.model.TopicList;
import com.baidu.utils.TextUtil;

import java.util.HashMap;

public class TopicManager {

    public interface TopicListener {
        void onGetTopicList(TopicList topicList);

        void onGetTopic(Topic topic);
    }

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile TopicManager instance;

    protected TopicManager(Context context) {
    }

    protected static TopicManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (TopicManager.class) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances; only the first caller's context reaches the constructor.
            if (null == instance) {
                instance = new TopicManager(context);
            }
        }

        return instance;
    }

    /**
     * Returns the submitted Job as a handle for the caller; with a null listener the request still
     * runs and its result is dropped.
     */
    public Job getTopicListAsync(final Context context, final int pageNo, final int pageSize, final TopicListener listener) {
        Job job = new Job() {
            // Carries the result from run() to onPostRun() within this one Job.
            TopicList mTopicList;

            @Override
            protected void run() {
                mTopicList = getTopicListSync(context, pageNo, pageSize);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetTopicList(mTopicList);
                }
            }
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 获取话题列表
     * @param context
     * @param pageNo
     * @param pageSize
     * @return TopicList
     */
    public TopicList getTopicListSync(Context context, int pageNo, int pageSize) {
        TopicList topicList = new TopicList();

        // pageNo 0 is accepted. pageNo -1 or pageSize 0 returns ERROR_INVALID_PARAMETER at once.
        if ((pageNo < 0) || (pageSize <= 0)) {
            topicList.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return topicList;
        }

        String baseUrl = "http://openapi.baidu.com/rest/2.0/music/officialdiy/diylist?";
        // The requested size is passed through MusicHelper.getPageSize, so the value sent may
        // differ from the argument.
        pageSize = MusicHelper.getPageSize(pageSize);

        HashMap<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("page_no", String.valueOf(pageNo));
        paraMap.put("page_size", String.valueOf(pageSize));

        // acquire data
        DataAcquirer<TopicList> dataAcquirer = new DataAcquirer<TopicList>();
        // The empty TopicList is handed to DataAcquirer as the object to fill, and the acquirer's
        // return value is what callers get.
        return dataAcquirer.acquire(context, baseUrl, paraMap, topicList);
    }

    public Job getTopicAsync(final Context context, final String topicName, final TopicListener listener) {
        Job job = new Job() {
            Topic mTopic;
            @Override
            protected void run() {
                mTopic = getTopicSync(context, topicName);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetTopic(mTopic);
                }
            }
        };
        DataRequestThreadPool.submit(job);
        return job;
    }

    /**
     * 获取话题
     * @param context
     * @param topicName
     * @return Topic
     */
    public Topic getTopicSync(Context context, String topicName) {
        Topic topic = new Topic();

        // A null or empty name returns an error Topic without any request.
        if (TextUtil.isEmpty(topicName)) {
            topic.setErrorCode(BaseObject.ERROR_INVALID_PARAMETER);
            return topic;
        }

        String baseUrl = "http://openapi.baidu.com/rest/2.0/music/officialdiy/songlist?";

        HashMap<String, String> paraMap = new HashMap<String, String>();

        // The topic name is sent as the "code" query parameter.
        paraMap.put("code", topicName);

        // acquire data
        DataAcquirer<Topic> dataAcquirer = new DataAcquirer<Topic>();
        return dataAcquirer.acquire(context, baseUrl, paraMap, topic);
    }

}
