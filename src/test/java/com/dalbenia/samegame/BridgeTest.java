/*
 * Each test builds a fresh SameGameActivity through Robolectric, takes the object the activity
 * registered on its WebView under the name "Android", and calls its methods directly, as the
 * page's script would. Results are read back through Robolectric shadows: the last URL loaded into
 * the WebView, the activity's private preferences, played sound resources, toasts and started
 * activities. Preferences survive a second call to start() within one test, and
 * saveSPfromHtmlStoresWhatTheNextStartReads relies on that.
 */
package com.dalbenia.samegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** Calls the bridge as the page does, through the object the activity hands the WebView. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * What the bridge hands the page when nothing is saved: twenty-four "0" fields, then "on",
     * "on", "soundon" and "privacyon", joined by carets.
     */
    static final String DEFAULT_STATUS =
            "0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^0^on^on^soundon^privacyon";

    /**
     * Kept so a test can drive the life cycle, as the interstitial test does with pause and
     * resume.
     */
    ActivityController<SameGameActivity> controller;
    SameGameActivity activity;
    SameGameActivity.JavaScriptInterface bridge;

    @Before
    public void start() {
        // setup() runs create, start and resume, so the WebView and its registered interface exist
        // before the cast below.
        controller = Robolectric.buildActivity(SameGameActivity.class).setup();
        activity = controller.get();
        bridge = (SameGameActivity.JavaScriptInterface)
                shadowOf(activity.webview).getJavascriptInterface("Android");
    }

    /**
     * Only the latest load is visible, so each check must come before the next call that loads a
     * URL.
     */
    String lastUrl() {
        return shadowOf(activity.webview).getLastLoadedUrl();
    }

    String savedStatus() {
        // Null when nothing has been saved yet.
        return activity.getPreferences(Activity.MODE_PRIVATE).getString("status", null);
    }

    @Test
    public void everyBridgeMethodIsReachableFromThePage() {
        // getDeclaredMethods covers only methods declared on this class; a public one without
        // @JavascriptInterface cannot be called from the page on current Android versions.
        for (Method method : SameGameActivity.JavaScriptInterface.class.getDeclaredMethods()) {
            if (Modifier.isPublic(method.getModifiers())) {
                assertTrue(method.getName(), method.isAnnotationPresent(JavascriptInterface.class));
            }
        }
    }

    @Test
    public void fromHtmlLoadHandsThePageTheStatusAndNetwork() {
        bridge.FromHtmlLoad();
        // With nothing saved and the default network, the page gets the default status plus "^on",
        // and nothing is written back.
        assertEquals("javascript:loadsharedpref('" + DEFAULT_STATUS + "^on')", lastUrl());
        assertNull(savedStatus());

        // commit() writes synchronously, so the bridge reads the shorter value on the next call.
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putString("status", "7^soundoff").commit();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        bridge.FromHtmlLoad();
        // Traced: saved "7^soundoff" gains "^privacyon" and is stored that way; with no active
        // network, "^off" is appended only for the page.
        assertEquals("javascript:loadsharedpref('7^soundoff^privacyon^off')", lastUrl());
        assertEquals("7^soundoff^privacyon", savedStatus());
    }

    @Test
    public void saveSPfromHtmlStoresWhatTheNextStartReads() {
        bridge.SaveSPfromHTML("5^on^on^soundoff^privacyoff");
        // The given string already ends in a privacy field, so only the network field "^on" is
        // added.
        assertEquals("javascript:loadsharedpref('5^on^on^soundoff^privacyoff^on')", lastUrl());
        // A new activity, but the same preferences, so the next load reads back what was just
        // saved.
        start();
        bridge.FromHtmlLoad();
        assertEquals("javascript:loadsharedpref('5^on^on^soundoff^privacyoff^on')", lastUrl());
    }

    @Test
    public void eachSoundPlaysItsOwnSampleOnceOneHasLoaded() {
        // Resources and calls are in matching order: call i must play only sounds[i].
        int[] sounds = {R.raw.soundpop, R.raw.soundend, R.raw.soundclick};
        Runnable[] calls = {bridge::androidPlaySoundPlayer, bridge::androidPlaySoundEndGame,
                bridge::androidPlaySoundControl};
        ShadowSoundPool pool = shadowOf(activity.soundPool);
        for (Runnable call : calls) {
            call.run();
        }
        for (int sound : sounds) {
            // Before any sample reports loaded, no call plays anything.
            assertFalse(pool.wasResourcePlayed(sound));
        }
        // Only the click sample is marked loaded, yet the loop expects all three calls to play.
        pool.notifyResourceLoaded(R.raw.soundclick, true);
        for (int i = 0; i < calls.length; i++) {
            // Cleared each round so only the current call's sound counts.
            pool.clearPlayed();
            calls[i].run();
            for (int j = 0; j < sounds.length; j++) {
                assertEquals(i == j, pool.wasResourcePlayed(sounds[j]));
            }
        }
    }

    @Test
    public void toastScoreShowsTheTextCentred() {
        bridge.ToastScore("Score: 12");
        assertEquals("Score: 12", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void interstitialShowsOnEveryThirdCountAndOnRequest() throws Exception {
        // The field is private, so it is read by reflection.
        Field field = SameGameActivity.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        InterstitialAd interstitial = (InterstitialAd) field.get(activity);
        bridge.InterstitalCounter();
        bridge.InterstitalCounter();
        // Two counts leave the ad unshown.
        assertTrue(interstitial.isLoaded());
        bridge.InterstitalCounter();
        // The third count shows it, which makes isLoaded() false.
        assertFalse(interstitial.isLoaded());
        controller.pause().resume();
        // Resuming loads a new ad.
        assertTrue(interstitial.isLoaded());
        // Shows at once, whatever the count.
        bridge.androidJSInterstitial();
        assertFalse(interstitial.isLoaded());
    }

    @Test
    public void menuAndBackKeysGoToThePageAndExitGameFinishes() {
        // Both keys are consumed, returning true, and turned into page calls.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals("javascript:showMenu()", lastUrl());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:exitPopup()", lastUrl());
        // Back only asks the page for its exit popup; ExitGame is what finishes.
        assertFalse(activity.isFinishing());
        bridge.ExitGame();
        assertTrue(activity.isFinishing());
    }

    void assertViewed(String uri) {
        // getNextStartedActivity removes the intent it returns, so repeated calls check starts in
        // the order they happened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void linksOpenTheirPages() {
        bridge.linkToPrivacy();
        assertViewed("http://www.gamedev.example/privacy_policy.html");
        bridge.linkToDeveloperPage();
        assertViewed("https://play.google.com/store/apps/dev?id=0000000000000000000");
        bridge.MyFunctioMarket("market://details?id=com.dalbenia.samegame");
        assertViewed("market://details?id=com.dalbenia.samegame");
    }

    /**
     * The least a ResolveInfo needs for the package manager shadow to return it; className becomes
     * the component the test expects.
     */
    static ResolveInfo shareTarget(String packageName, String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void sharesGoToAChooserOrToFacebook() {
        bridge.shareTo();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the plain-text send intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());

        bridge.shareToFaceBook();
        // With no send targets registered, a toast is shown and nothing starts.
        assertEquals("Sorry! No Facebook application detected.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Two targets answer the same send intent; only the one in package com.facebook.katana may
        // be picked.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send,
                shareTarget("com.example.mail", "com.example.mail.Compose"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send,
                shareTarget("com.facebook.katana", "com.facebook.composer.ShareActivity"));
        bridge.shareToFaceBook();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.composer.ShareActivity", started.getComponent().getClassName());
        assertEquals("http://play.google.com/store/apps/details?id=com.example.bubblepop",
                started.getStringExtra(Intent.EXTRA_TEXT));
        // Still one toast: the successful share shows none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void runTheScriptRunsItInThePage() {
        bridge.runTheScript("newGame()");
        // The script is loaded with a "javascript:" prefix.
        assertEquals("javascript:newGame()", lastUrl());
    }
}
