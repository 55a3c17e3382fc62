package com.baidu.music.start;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.feedback.BDFeedbackReceiver;
import com.baidu.android.feedback.FeedbackListener;
import com.baidu.android.feedback.FeedbackManager;
import com.baidu.android.feedback.message.FBMessage;
import com.baidu.android.feedback.request.RequestManager;
import com.baidu.music.MainActivity;

import java.util.List;

/**
 * The feedback part's jobs (010_feedback) on the start screen.
 */
public final class FeedbackJobs {

    private static MainActivity shown;

    private FeedbackJobs() {
    }

    public static void add(MainActivity activity) {
        shown = activity;
        final FeedbackListener listener = new FeedbackListener() {
            @Override
            public void onSendResult(int errorCode, FBMessage message) {
                shown.show("feedback sent: status " + errorCode + ", id " + message.getMsgId() + ": " + message.getMsgBody());
            }

            @Override
            public void onFetchResult(int errorCode, List messages, boolean hasMore) {
                shown.show("feedback fetched: status " + errorCode + ", " + (messages == null ? 0 : messages.size())
                        + " messages" + (hasMore ? ", more" : ""));
                if (messages != null) {
                    for (Object m : messages) {
                        shown.show(((FBMessage) m).getMsgId() + ": " + ((FBMessage) m).getMsgBody());
                    }
                }
            }
        };
        // input: apikey[,user name,contact]
        activity.addJob("feedback register", (a, in) -> {
            String[] f = (in + ",,").split(",", -1);
            manager(a).register(f[0], f[1], f[2]);
            // register sends the info unanswered: it is sent once more to show the server's answer
            RequestManager.getInstance(a).sendInfo((status, reply) -> a.show(status == 0
                    ? "feedback registered: " + f[0] : "feedback register failed: status " + status));
        });
        // input: user name,contact
        activity.addJob("feedback user", (a, in) -> {
            String[] f = (in + ",").split(",", -1);
            manager(a).setUserInfo(f[0], f[1]);
            a.show("feedback user: " + f[0] + " " + f[1]);
        });
        // input: push user id,channel id; empty turns push off
        activity.addJob("feedback push", (a, in) -> {
            String[] f = (in + ",").split(",", -1);
            if (in.isEmpty()) {
                manager(a).disablePush();
            } else {
                manager(a).setupPush(f[0], f[1]);
            }
            a.show("feedback push: " + (in.isEmpty() ? "off" : in));
        });
        activity.addJob("feedback send", (a, in) -> manager(a).sendFeedback(in, listener));
        // input: [from message id,count]; empty: the latest 50
        activity.addJob("feedback fetch", (a, in) -> {
            String[] f = (in.isEmpty() ? "0,50" : in).split(",");
            a.show("feedback has conversation: " + manager(a).hasConversation());
            manager(a).fetchFeedback(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), true, listener);
        });
        activity.addJob("feedback screen", (a, in) -> manager(a).startFeedbackActivity());
        // input: a developer's reply, broadcast as the push service delivers it
        activity.addJob("feedback reply", (a, in) -> a.sendBroadcast(
                new Intent("com.baidu.android.pushservice.action.FB_MESSAGE").setPackage(a.getPackageName())
                        .putExtra("message_string", in)));
    }

    private static FeedbackManager manager(MainActivity activity) {
        return FeedbackManager.getInstance(activity.getApplicationContext());
    }

    /** The program's receiver of developers' replies: shows them on the start screen. */
    public static class ReplyReceiver extends BDFeedbackReceiver {
        @Override
        public void onFBMessage(Context context, String feedbackMsg) {
            if (shown != null) {
                shown.show("feedback reply: " + feedbackMsg);
            }
        }
    }
}
