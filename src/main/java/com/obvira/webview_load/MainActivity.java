/*
 * Shows a full-screen WebView built in code, then starts HostChecker with a callback that loads
 * the URL it reports or, when every host failed, shows a long Toast.
 */
package com.obvira.webview_load;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Runs the host check and opens the chosen host in a WebView.
 */
public class MainActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        HostChecker.getInstance().init(this).setListener(new HostChecker.Callback() {
            @Override
            public void onSuccess(String host) {
                // The reported string goes to loadUrl unchanged, so it has to be a full URL with
                // its scheme.
                webView.loadUrl(host);
            }

            @Override
            public void onAllFailed() {
                Toast.makeText(MainActivity.this, R.string.all_hosts_failed, Toast.LENGTH_LONG).show();
            }
        }).start();
    }
}
