/*
 * Stand-in for the Android device: Robolectric is the host that runs MainActivity here. It builds
 * the activity, idles the main looper until the host check ends, and prints what the app showed.
 * Left out of the default test run; README.md gives the command that runs it.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvira.webview_load.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        String shown = launch();
        System.out.println(shown != null ? shown : "Nothing loaded within 60 s");
    }

    /**
     * Returns the URL that the WebView loaded, or the text of the Toast, or null after 60 s.
     */
    public static String launch() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(webView).getLastLoadedUrl() != null) return shadowOf(webView).getLastLoadedUrl();
            if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        }
        return null;
    }
}
