/*
 * Launches the app as the home screen would, through the package manager's launch intent, on
 * several screen configurations. For each, it checks the asset page picked, the WebView's initial
 * scale, the keep-screen-on window flag and that the bridge is registered. The default WebView
 * shadow ignores setInitialScale, so the class @Config installs ScaleRecordingWebView for every
 * activity built here, and the test reads the recorded scale through it.
 */
package com.dalbenia.samegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchTest.ScaleRecordingWebView.class)
public class LaunchTest {
    /** Records the initial scale, which the framework's WebView shadow drops. */
    @Implements(WebView.class)
    public static class ScaleRecordingWebView extends ShadowWebView {
        /**
         * Stays 0 if setInitialScale is never called, so the "0" rows pass whether the activity
         * sets 0 or skips the call.
         */
        int initialScale;

        @Implementation
        protected void setInitialScale(int scale) {
            initialScale = scale;
        }
    }

    /** Starts the activity that the manifest's launcher intent names, on the given screen. */
    static SameGameActivity launch(String qualifiers) throws Exception {
        // Set before the activity is built, because resources are resolved as it is created; each
        // loop turn relaunches on the new qualifiers.
        RuntimeEnvironment.setQualifiers(qualifiers);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalbenia.samegame");
        // The class comes from the manifest's launcher entry, so the cast below fails if that
        // entry names another activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return (SameGameActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launcherStartsTheGamePagePickedForTheScreen() throws Exception {
        // Rows are qualifiers, asset page base name and expected scale; for example,
        // "w360dp-h640dp-xxhdpi" must load indexxx.html at scale 300.
        String[][] screens = {
            {"w240dp-h320dp-mdpi", "index_QVGA", "0"},
            {"w320dp-h470dp-mdpi", "index_HVGA", "0"},
            {"w480dp-h790dp-mdpi", "index_s", "0"},
            {"w480dp-h854dp-mdpi", "index", "0"},
            {"w360dp-h640dp-xxhdpi", "indexxx", "300"},
            {"w540dp-h900dp-mdpi", "indexx", "150"},
            {"w585dp-h900dp-mdpi", "indexxs", "162"},
            {"w720dp-h900dp-mdpi", "indexxss", "200"},
        };
        for (String[] screen : screens) {
            SameGameActivity activity = launch(screen[0]);
            String page = shadowOf(activity.webview).getLastLoadedUrl();
            // Printed so a failing run shows every page loaded up to that point.
            System.out.println(screen[0] + ": loaded " + page);
            assertEquals(screen[0], "file:///android_asset/www/" + screen[1] + ".html", page);
            // Returns ScaleRecordingWebView because the class @Config registers it for WebView.
            ScaleRecordingWebView shadow = Shadow.extract(activity.webview);
            assertEquals(screen[0], Integer.parseInt(screen[2]), shadow.initialScale);
            assertTrue((activity.getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            assertTrue(shadowOf(activity.webview).getJavascriptInterface("Android")
                    instanceof SameGameActivity.JavaScriptInterface);
        }
    }
}
