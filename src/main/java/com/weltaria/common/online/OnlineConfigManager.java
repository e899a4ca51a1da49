/*
 * Fetches a remote key/value configuration through Volley on a java.util.Timer. It stores the
 * returned object as a JSON string in shared preferences and answers lookups from an in-memory
 * cache backed by that string. init or initWithQueue must run before startOnlineSync or
 * scheduleSync, because they set the timer, queue, context and cache on the singleton. Each
 * SyncTask fetches and parses, and on success reschedules a new task for thirty minutes later.
 * Failures retry every five seconds until ten in a row, then also back off thirty minutes; a
 * successful parse clears the cache so getParam rereads the stored JSON.
 */
package com.weltaria.common.online;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.AppConfig;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirePerformanceManager;
import com.weltaria.common.net.NetworkUtil;
import com.weltaria.common.utils.CodecUtil;
import com.weltaria.common.utils.ResponseDecoder;
import com.weltaria.common.utils.ValueUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class OnlineConfigManager {

    /**
     * Name of the shared-preferences file that holds the stored configuration; getPrefs opens it
     * in private mode.
     */
    public static String PREF_NAME = "onlineSp";

    /**
     * Preference key under which parseResponse writes the opsContents JSON and getParam reads it
     * back.
     */
    public static String PREF_KEY = "";

    private RequestQueue requestQueue;

    private Context context;

    private Timer timer;

    private SyncTask syncTask;

    /**
     * Per-key lookup cache written both by getParam callers and by the timer thread, hence a
     * concurrent map; it is cleared after each successful sync.
     */
    private ConcurrentHashMap<String, String> paramCache;

    private static OnlineConfigManager instance;

    private static final Object lock = new Object();

    private OnlineConfigManager() {
    }

    /**
     * Lazily creates the singleton with double-checked locking; the instance has no timer, queue,
     * context or cache until initWithQueue runs.
     */
    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }

        return instance;
    }

    public static OnlineConfigManager init(Context context) {
        return initWithQueue(context, Volley.newRequestQueue(context));
    }

    /**
     * Replaces the timer, queue, context and cache on every call, so each call starts from an
     * empty cache and a fresh timer.
     */
    public static OnlineConfigManager initWithQueue(Context context, RequestQueue queue) {
        instance = getInstance();
        instance.timer = new Timer("onlineSycTimer");
        instance.requestQueue = queue;
        instance.context = context;
        instance.paramCache = new ConcurrentHashMap<String, String>();
        return instance;
    }



    /**
     * Registers the launcher task only when the network is up, and starts the performance trace
     * that SyncTask stops after its first successful sync. Empty arguments make buildParams fall
     * back to its defaults.
     */
    public OnlineConfigManager startOnlineSync() {
        if (NetworkUtil.isNetworkAvailable(context)){
            UserApp.curApp().registerLauncherTask("updateOnlineConfig", false);
        }
        DBTClient.getManager(FirePerformanceManager.class).startTrace("dbt_online_config");
        return scheduleSync("", "", "");
    }

    /**
     * The first attempt runs immediately and repeats every 5000 ms until a success reschedules it.
     */
    public OnlineConfigManager scheduleSync(String umengId, String pkg, String version) {
        Map<String, String> params = buildParams(context, umengId, pkg, version);
        schedule(context, requestQueue, params, 0, 5000);
        return getInstance();
    }


    /**
     * Checks the cache first, then the stored JSON; any read or parse failure is swallowed and
     * yields "". A miss still caches "", so later calls for that key return "" until a successful
     * sync clears the cache. Example: with {"a":"1"} stored, getParam("a") returns and caches "1",
     * while getParam("b") caches "".
     */
    public static String getParam(String key) {
        String val = "";
        try {
            // Covers lookups made before initWithQueue, while the cache is still null.
            if(getInstance().paramCache == null) {
                getInstance().paramCache = new ConcurrentHashMap<String, String>();
            }

            if (getInstance().paramCache.containsKey(key)) {
                return getInstance().paramCache.get(key);
            }

            String savedParams = getPrefs(UserApp.curApp()).getString(PREF_KEY, "");
            // Skips parsing when nothing is stored or the stored object is empty.
            if(!TextUtils.isEmpty(savedParams) && !"{}".equals(savedParams)){

                JSONObject json = (JSONObject) new JSONParser().parse(savedParams);

                if(json.containsKey(key)) {

                    val = ValueUtil.getString(json.get(key), "");

                }
            }
        } catch (Exception e) {
        }

        // ConcurrentHashMap rejects null keys and values, so this check keeps put from throwing.
        if(val != null && key != null){
            getInstance().paramCache.put(key, val);
        }

        UserApp.LogD("DBT-OnlineParams", String.format("", key, val == null ? "" : val));
        return val;
    }

    /**
     * commit writes synchronously; here it runs on the timer thread, called from parseResponse.
     */
    private void saveString(Context context, String key, String string) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, string);
        editor.commit();
    }

    /**
     * Empty arguments fall back to the manifest UMENG_APPKEY, the app channel and the package
     * version name. A failed package lookup is rethrown unchecked, so scheduleSync passes it on to
     * its caller.
     */
    private Map<String, String> buildParams(Context context, String umengId, String pkg, String version) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String appKey = appInfo.metaData.getString("UMENG_APPKEY");

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String defaultVersion = packageInfo.versionName;

            String defaultPkg = UserApp.getAppChannelStatic();

            if (TextUtils.isEmpty(umengId)) {
                umengId = appKey;
            }

            if (TextUtils.isEmpty(pkg)) {
                pkg = defaultPkg;
            }

            if (TextUtils.isEmpty(version)) {
                version = defaultVersion;
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("umengId", umengId);
            params.put("pkg", context.getPackageName());
            params.put("", pkg);
            params.put("", version);
            params.put("installVer", BaseActivityHelper.getInstallVersion(this.context));
            params.put("devType", "1");
            params.put("", String.valueOf(Build.VERSION.SDK_INT));

            return params;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("没有UMENG_APPKEY");
        }
    }

    /**
     * Cancels the pending task first, so at most one SyncTask from this manager stays scheduled;
     * the Timer itself is reused.
     */
    private void schedule(Context context, RequestQueue requestQueue, Map<String, String> params, long delay, long period) {
        cancelAll();
        syncTask = new SyncTask(context, requestQueue, params);
        timer.schedule(syncTask, delay, period);
    }

    /**
     * Called from SyncTask.run on the timer thread: it cancels the running task's future
     * executions and queues a fresh task with the new delay.
     */
    private void reschedule(Context context, RequestQueue requestQueue, Map<String, String> params, long delay, long period) {
        cancelAll();
        schedule(context, requestQueue, params, delay, period);
    }

    private void stopSync() {
        cancelAll();
    }

    /**
     * purge removes cancelled tasks from the timer queue so they don't pile up across reschedules.
     */
    private void cancelAll() {
        if (syncTask != null) syncTask.cancel();
        if (timer != null) timer.purge();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "0" only when the response parses, its code reads as "0" and opsContents is stored;
     * every other case, including a thrown exception, returns "". Storing before clearing the
     * cache means a lookup after the clear sees the new values.
     */
    private String parseResponse(Context context, String content) {
        String code = "";

        try {
            JSONObject root = (JSONObject) new JSONParser().parse(content);
            Object codeValue = root.get("code");

            if(null != codeValue && "0".equals(ValueUtil.asString(codeValue))) {
                // A missing opsContents leaves ops null; toJSONString then throws, and the catch
                // below logs it and returns "".
                JSONObject ops = (JSONObject) root.get("opsContents");
                UserApp.LogD("DBT-OnlineParams", "json解析opsContents:" + ops.toJSONString());
                saveString(context, PREF_KEY, ops.toJSONString());
                if(getInstance().paramCache != null) {
                    getInstance().paramCache.clear();
                }
                code = "0";
            }

        } catch (Exception e) {
            UserApp.LogD("DBT-OnlineParams", "" + e);
        }

        return code;
    }

    /**
     * Blocks the timer thread for up to 10 seconds waiting for the reply. The parameters are
     * serialized to JSON, passed through CodecUtil.encode and sent as ENCODE_DATA alongside
     * scVer=4. A timeout, interrupt or request error surfaces as one of the declared exceptions,
     * which SyncTask treats as retryable.
     */
    private String fetch(Context context, RequestQueue requestQueue, Map<String, String> params) throws InterruptedException, ExecutionException,
            TimeoutException {
        RequestFuture<String> future = RequestFuture.newFuture();
        String data = JSONObject.toJSONString(params);
        data = CodecUtil.encode(data);
        // The RequestFuture is both the success and the error listener, so a Volley error reaches
        // get as an ExecutionException.
        Request<String> req = new StringRequest(Request.Method.GET, buildUrl("/OpsServ/query.do") + "?scVer=4&" + "ENCODE_DATA=" + data, future, future);
        requestQueue.add(req);
        String result = future.get(10 * 1000, TimeUnit.MILLISECONDS);

        result = ResponseDecoder.decode(result, "", "");

        UserApp.LogD("DBT-OnlineParams", "" + result);

        return result;
    }

    /**
     * Picks the host from the AppLocation setting; any value other than 1, including the default
     * 0, selects the second host.
     */
    private String buildUrl(String path) {
        int env = AppConfig.getInt("AppLocation", 0);
        // AppLocation 为 1 时使用海外服务器
        if (env == 1) {
            return "https://foreign.ops.example" + path;
        } else {
            return "https://ops.example" + path;
        }
    }


    /**
     * Holds one schedule's context, queue and parameters. runCount counts consecutive failures and
     * belongs to this instance, so each reschedule creates a new task whose count starts at zero.
     */
    class SyncTask extends TimerTask {

        private Context context;

        private RequestQueue queue;

        private int runCount;

        private Map<String, String> params;

        public SyncTask(Context context, RequestQueue requestQueue, Map<String, String> params) {
            this.context = context;
            this.queue = requestQueue;
            this.params = params;
        }

        /**
         * Any exception other than the three retryable ones stops syncing altogether, with no
         * further attempts until scheduleSync is called again.
         */
        @Override
        public void run() {
            try {
                String result = fetch(context, queue, params);
                String code = parseResponse(context, result);
                if ("0".equals(code)) {
                    DBTClient.getManager(FirePerformanceManager.class).stopTrace("dbt_online_config");
                    UserApp.LogD("DBT-OnlineParams", "同步成功,30分钟后再次同步,数据=" + result);
                    runCount = 0;
                    UserApp.curApp().notifyComplateLauncherTask("updateOnlineConfig",false);
                    // The new task waits 30 minutes, then repeats every 5 seconds until its own
                    // success or its failures reschedule it again.
                    OnlineConfigManager.this.reschedule(context, queue, params, 30 * 60 * 1000, 5 * 1000);
                } else {
                    onNoResult();
                }
            } catch (InterruptedException e) {
                onError(e);
            } catch (ExecutionException e) {
                onError(e);
            } catch (TimeoutException e) {
                onError(e);
            } catch (Exception e) {
                UserApp.LogD("DBT-OnlineParams", "" + e);
                stopSync();
            }
        }

        private void onError(Exception e) {
            if (e != null) UserApp.LogD("DBT-OnlineParams", "" + e.getMessage());
            retry();
        }

        private void onNoResult() {
            UserApp.LogD("DBT-OnlineParams", "");
            retry();
        }

        /**
         * Example: with the 5000 ms fixed-delay period, ten straight failures take at least 45
         * seconds after the first attempt, longer when fetches wait out their 10-second timeout,
         * before the 30-minute backoff.
         */
        private void retry() {
            runCount++;
            UserApp.LogD("DBT-OnlineParams", "同步失败，重试runCount:" + runCount +"" + System.currentTimeMillis());
            if (runCount >= 10) {
                UserApp.LogD("DBT-OnlineParams", "同步失败，重复" + runCount + "次，然后间隔1800000毫秒在开始同步");
                runCount = 0;
                OnlineConfigManager.this.reschedule(context, queue, params, 30 * 60 * 1000, 5 * 1000);
            }
        }
    }


}
