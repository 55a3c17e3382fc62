/*
 * Fetches advertisements from a server and serves one to the UI. All work is posted to one
 * background HandlerThread, so refreshes and requests run one at a time in posting order, and
 * pendingAdvertisements is only touched from that thread. A refresh takes a snapshot of the local
 * rows by identity, parses the server list, marks each entry as new, kept or removed, and hands
 * the list to the database helper to apply. A request reads one advertisement on the worker thread
 * and delivers it through messageHandler on the thread that created the controller.
 */
package com.baidu.android.speech.advertisement;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.baidu.android.net.http.AppHttpClient;
import com.baidu.android.speech.SpeechParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdvertisementController {
 
    private static final boolean debug = SpeechParameters.getInstance().isDebugable();
    
    private static AdvertisementController instance = null;

    /**
     * Base address passed to buildAdUrl, both for the refresh request and for each advertisement's
     * click-through link.
     */
    private String serverUrl = "http://server.example/voice";

    private Context context;

    private SpeechParameters sdk;

    private AdvertiseDatabaseHelper database;

    private HandlerThread handlerThread = null;
    
    private Handler handler = null;

    public interface AdvertisementCallback{
        void onAdvertisement(Advertisement advertisement);
    }

    private AdvertisementCallback callback;

    /**
     * Null between refreshes; built at the start of each successful refresh and cleared by
     * reconcileAdvertisements.
     */
    private HashMap<String, Advertisement> pendingAdvertisements = null;

    /**
     * 更新服务端广告
     */
    public final void refreshAdvertisements() {
        post(new Runnable() {

            @Override
            public final void run() {
                // Runs on the worker thread, so the blocking HTTP call holds up only that thread.
                String update = sdk.buildAdUrl(serverUrl);
                if (debug) {
                    Log.d("AdvertisementContoller", "update url: " + update);
                }
                AppHttpClient client = new AppHttpClient(context);
                HttpGet get = new HttpGet(update);
                try {
                    HttpResponse r = client.execute(get);
                    if (debug) {
                        Log.d("AdvertisementContoller", "dev update response code:"
                                + r.getStatusLine().getStatusCode());
                    }
                    // Non-200 responses are ignored, and the local table stays as it was.
                    if (r.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String data = EntityUtils.toString(r.getEntity());
                        if (debug) {
                            Log.d("AdvertisementContoller", "dev update response:" + data);
                        }
                        JSONObject json = new JSONObject(data);
                        JSONArray advertisements = json.optJSONArray("advertisements");

                        AdvertisementController c = AdvertisementController.this;
                        // Snapshot of every stored row, keyed by identity and set to type 0,
                        // meaning not yet seen in the server response.
                        if (c.pendingAdvertisements == null) {
                            c.pendingAdvertisements = new HashMap<String, Advertisement>();
                            ArrayList<Advertisement> orig = c.database.getAllAdvertisements();
                            for (Iterator<Advertisement> ite = orig.iterator(); ite.hasNext();) {
                                Advertisement advertisement = ite.next();
                                advertisement.setOperationType(0);
                                c.pendingAdvertisements.put(advertisement.getIdentity(),
                                        advertisement);
                            }
                        }
                        ArrayList<Advertisement> al = c.parseAdvertisements(advertisements);
                        c.reconcileAdvertisements(al);
                        // Applies only the inserts and deletes set by reconcile; the list holds
                        // both the server entries and the appended local ones.
                        c.database.mergeAdvertisements(al);
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including exceptions thrown while parsing.
                    client.release();
                }
            };
        });
    }

    private ArrayList<Advertisement> parseAdvertisements(JSONArray advertisements) {
        ArrayList<Advertisement> te = new ArrayList<Advertisement>();
        if (advertisements != null && advertisements.length() > 0) {
            int length = advertisements.length();
            for (int i = 0; i < length; i++) {
                JSONObject adv = advertisements.optJSONObject(i);
                Advertisement advertisement = new Advertisement();
                advertisement.setId(adv.optInt("id"));
                advertisement.setIdentity(adv.optString("identity"));
                advertisement.setText(adv.optString("text"));
                advertisement.setStart(adv.optLong("start"));
                advertisement.setEnd(adv.optLong("end"));
                // A missing times field becomes -1, which the helper treats as no display limit.
                advertisement.setTimes(adv.optInt("times", -1));
                advertisement.setOperationType(0);
                // The server supplies no link, so each advertisement gets the ad URL with its id
                // appended; for example, id 7 adds "&redirect_id=7&rq_type=redirect".
                String url = sdk.buildAdUrl(serverUrl);
                url = url + "&redirect_id=" + advertisement.getId() + "&rq_type=redirect";
                advertisement.setUrl(url);
                te.add(advertisement);
                if (debug) {
                    Log.d("AdvertisementContoller", "dev phraseServerAdvertisement: "
                            + advertisement);
                }
            }
        }
        return te;
    }

    /**
     * 比较并更新服务器返回的广告集合
     * @param advertisements 服务器返回广告集合
     */
    private void reconcileAdvertisements(ArrayList<Advertisement> advertisements) {
        // Without a snapshot nothing can be compared, so every entry stays at type 0 and the merge
        // does nothing.
        if (pendingAdvertisements == null) {
            return;
        }
        for (Iterator<Advertisement> ite = advertisements.iterator(); ite.hasNext();) {
            Advertisement advertisement = ite.next();
            String identity = advertisement.getIdentity();
            Advertisement local = pendingAdvertisements.get(identity);
            if (local == null) { // identity 不存在，则新增
                // Example: local {a, b} and server {b, c}. c becomes 2 (insert), b becomes 1 on
                // both sides (left alone), and a, still 0 afterwards, becomes 3 and is appended
                // for deletion.
                advertisement.setOperationType(2);
            } else {
                local.setOperationType(1); // 本地已有广告，暂时更新
                advertisement.setOperationType(1);
            }
        }
        for (Iterator<Advertisement> ite = pendingAdvertisements.values().iterator(); ite.hasNext();) {
            Advertisement advertisement = ite.next();
            if (advertisement.getOperationType() == 0) { // 本地已经存在，但是服务器端没有返回的广告，需要删除
                advertisement.setOperationType(3);
                advertisements.add(advertisement);
            }
        }
        // Cleared so the next refresh takes a fresh snapshot of the table.
        pendingAdvertisements = null;
    }

    /**
     * Created lazily. The first call must come from a thread with a Looper, because messageHandler
     * uses the no-argument Handler constructor, which binds to the current thread's Looper.
     */
    public static AdvertisementController getInstance(Context context) {
        if (instance == null)
            instance = new AdvertisementController(context);
        return instance;
    }

    private AdvertisementController(Context c) {
        // Keeps the application context, so the singleton does not hold an Activity.
        context = c.getApplicationContext();
        // The thread is started here and never quit, so it lives as long as the singleton.
        handlerThread = new HandlerThread("AdvertisementHandler");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        database = new AdvertiseDatabaseHelper(context);
        sdk = SpeechParameters.getInstance(context);
    }

    public final void requestAdvertisement(AdvertisementCallback c) {
        if (c == null) {
            return;
        }
        // Only the latest callback is kept; results of earlier requests still pending are also
        // delivered to it.
        callback = c;
        post(new Runnable() {

            @Override
            public final void run() {
                Advertisement ad = database.getAdvertisement();
                // Hands the result back to messageHandler's thread, so the callback runs there and
                // not on the worker thread.
                Message msg = Message.obtain(messageHandler);
                msg.arg1 = 0;
                msg.obj = ad;
                msg.sendToTarget();
            };
        });
    }

    private Handler messageHandler = new Handler() {
        // Overrides dispatchMessage directly, so every message goes through this switch; arg1 0 is
        // the only kind, and it carries the advertisement in obj.
        public final void dispatchMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    callback.onAdvertisement((Advertisement)msg.obj);
                    break;
            }
        };
    };

    /**
     * 将任务放到自己的子线程工作队列
     */
    private void post(Runnable run) {
        // Drops a null runnable instead of passing it on to Handler.post.
        if (run == null) {
            return;
        }
        handler.post(run);
    }
}
