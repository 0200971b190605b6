/*
 * Picks a working base URL and stores it through HostManager. A worker thread requests the current
 * API host, and a 200 body is split into tokens. Each token is decrypted with AesCrypto into a
 * candidate host, and a candidate is accepted when its wc.txt answers 200. If that first request
 * returns false, the stored default host is probed the same way, while failed API requests are
 * retried through the main-looper handler. Once the retries are used up, the next API host is
 * tried. start resets the shared state (done, hostIndex, retryCount, checkedHosts), done stops
 * every loop once a host is chosen, and results reach Callback on the handler's thread.
 */
package com.obvira.webview_load;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.util.AesCrypto;
import app.util.HostManager;
import app.util.SharedPrefsHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HostChecker {
    /**
     * Filled by init from HostManager. Each entry is a URL whose 200 response body holds the
     * encrypted candidate list, and hostIndex selects the one in use.
     */
    List<String> apiHosts;
    /**
     * Index into apiHosts. It wraps back to 0 after every API host has failed.
     */
    int hostIndex = 0; // 列表当前位置
    /**
     * Counts retries for the current API host. retryFetch allows two, and moveToNextHost sets it
     * back to 0 when it moves on to another host.
     */
    int retryCount = 0;// 每个域名失败后重试次数
    /**
     * The URL HostManager held at init. Its wc.txt is probed only when the first request in
     * startCheckThread returns false, and on success it is stored unchanged, without a query.
     */
    String defaultHost;
    Callback listener;
    Thread checkThread;
    Handler handler;
    Context context;

    /**
     * Keeps the query of a candidate that came with one, so the reported URL can be rebuilt from
     * the bare host that was probed.
     */
    static class HostEntry {
//        域名
        public String host;
//        参数
        public String query;
    }
    //    已检查过的列表
    List checkedHosts = new ArrayList();

//    耗时
    long startTime = 0;

    /**
     * The host is recorded before probing, so each host is requested at most once per run. A host
     * already seen returns false without a request, and checkHosts treats that as a failure.
     */
    private boolean tryHost(String host) {
        //        是否检查过，没有检查则执行
        if (!isNotChecked(host)) return false;
        checkedHosts.add(host);
//        执行检查
        return checkWcFile(host);
    }

    /**
     * Both methods are reached only through handler posts, so they run on the main looper's
     * thread. onSuccess receives the chosen URL including any query.
     */
    public interface Callback {
        void onSuccess(String host);

        void onAllFailed();
    }

    //    检查完成的标记，初始false，完成后true
    volatile boolean done = false;

    /**
     * HOST_LIST holds the decrypted candidates in fetched order, joined with commas. loadHostList
     * splits them back.
     */
    public static void saveHostList(String hosts) {
        putHostsPref("HOST_LIST", hosts);
    }

    /**
     * HOST_QUEUE holds the candidates in probe order, where hosts that failed have been moved
     * behind the one that answered.
     */
    public static void saveHostQueue(String host) {
        putHostsPref("HOST_QUEUE", host);
    }

    /**
     * Any exception from the preferences helper is swallowed, so a failed save keeps the old value
     * and reports nothing.
     */
    private static void putHostsPref(String key, String hosts) {
        try {
            SharedPrefsHelper.put(BaseApp.getInstance(), "HostsManager", key, hosts);
        } catch (Exception e) {

        }
    }

    /**
     * Stores the current time in milliseconds under LAST_UPDATE. finishCheck calls it on every
     * success.
     */
    public static void saveLastUpdate() {
        try {
            System.out.println(System.currentTimeMillis() + "");
            SharedPrefsHelper.put(BaseApp.getInstance(), "HostsManager", "LAST_UPDATE", System.currentTimeMillis());
        } catch (Exception e) {

        }
    }

    private static HostChecker instance = null;

    /**
     * Lazily creates the shared checker. init must run before start, because handler, apiHosts
     * and defaultHost are only set there.
     */
    public static HostChecker getInstance() {
        if (instance == null) {
            synchronized (HostChecker.class) {
                if (instance == null) {
                    instance = new HostChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first request runs here. If it returns false because the request failed, got a
     * non-200 answer or had an unsupported scheme, the default host is probed on this same thread
     * while any retry of the API host goes on through the handler.
     */
    private void startCheckThread() {
        if (checkThread != null) {
            checkThread.interrupt();
        }
        checkThread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (isDone()) return;
                String host = apiHosts.get(hostIndex);
                // The v parameter carries the current time, so each request for the same host has
                // a distinct URL.
                if (!requestUrl(host + "?v=" + System.currentTimeMillis(),// 请求域名
                        false)) {
                    if (tryHost(defaultHost)) {
                        handler.post(() -> finishOnMain());
                    }
                }
            }

            private void finishOnMain() {
                finishCheck(defaultHost);
            }
        };
        checkThread.start();
    }

    /**
     * Returns an empty array when the value is empty or reading fails. Otherwise it splits the
     * stored string on commas, so "a,b" gives [a, b].
     */
    private static String[] getHostsPref(String key) {
        String[] hosts = new String[]{};
        try {
            String string = (String) SharedPrefsHelper.get(BaseApp.getInstance(), "HostsManager", key, "");
            if (TextUtils.isEmpty(string)) return hosts;
            hosts = string.split(",");
        } catch (Exception e) {
            return hosts;
        }
        return hosts;
    }

    /**
     * Compares position by position with the stored list. Stored a,b against fetched a,c differs
     * at index 1, so both keys are overwritten with a,c, while an identical list writes nothing.
     */
    private void saveHostsIfChanged(String[] fetchedHosts) {
        String[] hosts = loadHostList();
        boolean isChanged = hosts.length != fetchedHosts.length;
        for (int i = 0; !isChanged && i < hosts.length; i++) {
            if (!hosts[i].equals(fetchedHosts[i])) isChanged = true;
        }
        if (isChanged) {
            saveHostQueue(String.join(",", fetchedHosts));
            saveHostList(String.join(",", fetchedHosts));
        }
    }

//    重设状态并开始检测
    private void reset() {
        // State is cleared before the thread starts because the thread reads done and
        // hostIndex.
        done = false;
        hostIndex = 0;
        retryCount = 0;
        checkedHosts.clear();
        startTime = System.currentTimeMillis();
        startCheckThread();
    }

    private void checkHosts(String[] hosts) {
        if (isDone()) return;

//        解析带参数的域名，分离成主机和参数
        String[] bareHosts = new String[hosts.length];
        List<HostEntry> hostEntries = new ArrayList<>();
        for (int i = 0; i < hosts.length; i++) {
            Log.w("HostCheck", "2.  检测域名是否包含参数: "+ hosts[i] );
            if(hosts[i].contains("?")){
                String[] cells = hosts[i].split("\\?");
                bareHosts[i] = cells[0];
                HostEntry hostEntry = new HostEntry();
                hostEntry.query = cells[1];
                hostEntry.host = cells[0];
                hostEntries.add(hostEntry);
            }else {
                bareHosts[i] = hosts[i];
            }
        }
        // The queue keeps its size, so the loop makes one pass and each failing head moves to the
        // tail. For A,B,C with A failing the queue becomes B,C,A, and if B answers the loop stops
        // with B at the head.
        LinkedList<String> queue = new LinkedList<>(Arrays.asList(bareHosts));
        if (queue.size() > 0) {
            for (int i = 0; !isDone() && i < queue.size(); i++) {
                String host = queue.peek();
//                执行检查
                if (tryHost(host)) {
                    // done is set here, before the post, so this loop and other workers stop at
                    // once even though finishCheck runs later on the main thread.
                    done = true;
//                    查找带参域名
                    String query = "";
                    // If the bare host appears in several entries, the last matching query wins.
                    for (int i1 = 0; i1 < hostEntries.size(); i1++) {
                        if (hostEntries.get(i1).host.equals(host)) {
                            query = hostEntries.get(i1).query;
                        }
                    }
                    var finalQuery = query;
                    handler.post(() -> finishWithUrl(finalQuery, host));
                } else {
//                    不可用则丢到最后继续
                    queue.poll();
                    queue.add(host);
                }
            }
        }
        // This also saves when done was set elsewhere, for example by the default host.
        if (isDone()) saveHostQueue(String.join(",", queue));
    }

    private void scheduleRetry() {
        handler.post(() -> retryFetch());
    }

    public static String[] loadHostList() {
        return getHostsPref("HOST_LIST");
    }

    /**
     * Each line is followed by "\r", which processContent's split treats as a separator. Reading
     * uses the default charset, and on an exception the text read so far is returned.
     */
    private StringBuilder readStream(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder resultStringBuilder = new StringBuilder();
        try {
            String line;
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            while ((line = reader.readLine()) != null) {
                resultStringBuilder.append(line).append("\r");
            }
            reader.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStringBuilder;
    }

//    切换到下一个域名
    private void moveToNextHost() {
        // The current API host is reported to HostManager as failed before advancing. After the
        // last host the index wraps to 0, onAllFailed is reported, and no new fetch starts.
        HostManager.addFailHost(context, apiHosts.get(hostIndex));
        hostIndex++;
        if (hostIndex >= apiHosts.size()) {
            hostIndex = 0;
            // After a success the remaining fetches only store the list, so nothing is reported.
            if (isDone()) return;
            done = false;
            if (listener != null) listener.onAllFailed();
        } else {
//            获取下一个域名
            retryCount = 0;
            // The request runs on a new thread because it is a blocking network call and this
            // method runs on the handler's thread.
            new Thread(() -> { fetchCurrentHost(); }).start();
        }
    }

    private void finishWithUrl(String query, String host) {
        String url = host;
        if (!TextUtils.isEmpty(query)) {
            url += "?" + query;
        }
        finishCheck(url);
    }

    /**
     * A non-200 answer or a failed request chains another attempt, through requestUrl's
     * scheduleRetry. That gives at most three requests per API host. The request runs off the
     * handler's thread.
     */
    private void retryFetch() {
        if (retryCount < 2) {
            retryCount++;
            String url = apiHosts.get(hostIndex) + "?v=" + System.currentTimeMillis();
            new Thread(() -> requestUrl(url, false)).start();
        } else {
//            失败域名处理
            moveToNextHost();
        }
    }

//    请求域名
    private void fetchCurrentHost() {
        // Makes the same request as startCheckThread, but with no default-host fallback when it
        // fails.
        String url = apiHosts.get(hostIndex) + "?v=" + System.currentTimeMillis();
        requestUrl(url, false);
    }

    /**
     * Posted when a response could not be decrypted or none of its candidates passed. The current
     * API host then counts as failed.
     */
    private void skipToNext() {
        moveToNextHost();
    }

//    是否没有检查过
    private boolean isNotChecked(String host) {
        return !checkedHosts.contains(host);
    }

//    执行域名检查处理
    private boolean checkWcFile(String host) {
        String wcUrl = host.endsWith("/") ? host + "wc.txt" : host + "/wc.txt";
        Log.w("HostCheck", "3.  检测域名目录下是否包含wc.txt文件: "+host + ",  "+wcUrl );
        // With isWcTest true, any 200 answer passes whatever the file contains, and failures are
        // not retried.
        boolean res = requestUrl(wcUrl, true);
        Log.w("HostCheck", "4.  检测结果: "+ host + "， 状态：" + res );
        return res;
    }

    public HostChecker setListener(Callback callback) {
        this.listener = callback;
        return this;
    }

    public void start() {
        reset();
    }

//    解密wc文件内容域名数组
    private void processContent(String content) {
       // Splits on semicolons, on whitespace (including the "\r" that readStream appends) and on
       // the two-character texts backslash-n and backslash-r. Each token is then decrypted as one
       // host.
       String[] hosts = content.split("\\r?\\\\n|\\\\r|;|\\s");

//        解密
        String[] decryHosts = new String[hosts.length];
        try {
            for (int i = 0; i < hosts.length; i++) {
                Log.w("HostCheck", "1.  加密文本: "+hosts[i] + ", 解密文本: "+ AesCrypto.decrypt(hosts[i]) + ",  " + hosts.length );
                decryHosts[i] = AesCrypto.decrypt(hosts[i]);
            }
            hosts = decryHosts;
        } catch (Exception e) {
            e.printStackTrace();
            // One token that fails to decrypt drops the whole response and moves on to the next
            // API host.
            if (!isDone()) handler.post(() -> skipToNext());
            return;
        }
        // If a host was already chosen, the fetched list is only stored when it differs. Otherwise
        // it is probed, then saved on success, or the next API host is tried.
        if (isDone()) {
            saveHostsIfChanged(hosts);
        } else {
            checkHosts(hosts);
            if (isDone()) saveHostList(String.join(",", hosts));
            else handler.post(() -> skipToNext());
        }
    }

    /**
     * Setting done first makes running loops stop before the URL is stored and reported.
     */
    private void finishCheck(String host) {
        saveLastUpdate();
        done = true;
        HostManager.setUrl(context, host);
        if (listener != null) listener.onSuccess(host);
    }

    /**
     * Must run before start. The handler is bound to the main looper, where retries, results and
     * callbacks run.
     */
    public HostChecker init(Context context) {
        this.context = context;
        this.apiHosts = HostManager.getApiHosts(context);
        this.defaultHost = HostManager.getUrl(context);
        this.handler = new Handler(context.getMainLooper());
        return this;
    }

    /**
     * True once a host has been chosen. Every loop and post checks it.
     */
    public boolean isDone() {
        // done is volatile because worker threads and the main thread both read and write it.
        return done;
    }

    /**
     * Spaces are removed and both timeouts are 10 s. Other schemes return false without a retry,
     * and non-200 answers and exceptions schedule one unless this is a wc test.
     */
    public boolean requestUrl(String url, boolean isWcTest) {
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        HttpsURLConnection conn2 = null;
        Log.w("HostCheck", url);
        try {
            String url2 = url.replace(" ", "");
            URL goUrl = new URL(url2);
            if (url2.startsWith("https://")) {
                conn2 = (HttpsURLConnection) goUrl.openConnection();
                conn2.setReadTimeout(10000);
                conn2.setConnectTimeout(10000);
                conn2.connect();
                Log.e("HostCheck", "code=" + conn2.getResponseCode());
                if (conn2.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    inputStream = conn2.getInputStream();
                    StringBuilder content = readStream(inputStream);
                    Log.e("HostCheck", content.toString());
                    if (isWcTest) return true;
                    // The body is processed on this calling thread, so checkHosts' blocking probes
                    // also finish here before true is returned.
                    processContent(content.toString());
                    return true;
                } else if (isWcTest) return false;
            } else if (url2.startsWith("http://")) {
                conn = (HttpURLConnection) goUrl.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.connect();
                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                    StringBuilder content = readStream(inputStream);
                    Log.e("HostCheck", content.toString());
                    if (isWcTest) return true;
                    processContent(content.toString());
                    return true;
                } else if (isWcTest) return false;
            } else {
                return false;
            }
            // Reached only for a non-200 answer on a request that is not a wc test.
            scheduleRetry();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("HostCheck", e.toString());
            if (!isWcTest) scheduleRetry();
        } finally {
            if (conn != null) conn.disconnect();
            if (conn2 != null) conn2.disconnect();
        }
        return false;
    }
}
