/*
 * Checks AdmobUtils' two ad wrappers on Robolectric against the ad library, which posts each load
 * and show to the main looper. Each test queues calls, drains the looper with idle(), and then
 * asserts on what a Recorder received and on how many onAdLoaded log lines appeared under each
 * tag. requestPending() lets a test see that a call started a request that has not yet finished.
 * setUp gives every test a fresh Activity, and because JUnit builds the class anew for each test,
 * recorder starts empty each time.
 */
package org.cocos2dx.cpp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdmobUtilsTest {
    /**
     * Matches the ad library's pattern ca-app-pub-digits/digits, so requests for it load, while
     * "not-a-unit-id" and "" below fail.
     */
    private static final String UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private Activity activity;
    private final Recorder recorder = new Recorder();

    /** Records what a listener of either ad receives. */
    private static class Recorder implements AdmobUtils.InterstitialAd.Listener, AdmobUtils.RewardedAd.Listener {
        final List<String> events = new ArrayList<>();
        /**
         * Set when an interstitial closes: true if the main looper still holds queued work, which
         * the tests read as the next load already being requested.
         */
        boolean requestPendingAtClose;

        @Override public void onClosed() {
            requestPendingAtClose = !shadowOf(getMainLooper()).isIdle();
            events.add("closed");
        }
        /**
         * The rewarded overload records the reward amount, so a test can check the value passed.
         */
        @Override public void onClosed(int reward) { events.add("closed " + reward); }
        @Override public void onFail() { events.add("fail"); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Drains whatever building the Activity queued, so later requestPending() checks see only
        // work that the test itself started.
        idle();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * True while the main looper holds a task that has not run; the ad library posts every load
     * and show there.
     */
    private static boolean requestPending() {
        return !shadowOf(getMainLooper()).isIdle();
    }

    /**
     * Counts log lines under the tag whose message is exactly onAdLoaded, which the tests use as
     * the number of completed loads.
     */
    private static long loads(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals("onAdLoaded")).count();
    }

    /**
     * Returns an ad whose preload has already finished.
     */
    private AdmobUtils.InterstitialAd loadedInterstitial(boolean isForceToShow) {
        AdmobUtils.InterstitialAd ad = new AdmobUtils.InterstitialAd(UNIT_ID, isForceToShow);
        ad.init(activity);
        ad.preload();
        idle();
        return ad;
    }

    @Test
    public void interstitialLoadsOneAdAtATimeAndKeepsIt() {
        AdmobUtils.InterstitialAd ad = new AdmobUtils.InterstitialAd(UNIT_ID, false);
        ad.init(activity);
        ad.preload();
        ad.preload();
        idle();
        assertEquals(1, loads("InterstitialAd"));
        ad.preload();
        assertFalse(requestPending());
    }

    @Test
    public void interstitialInitDropsTheCachedAd() {
        AdmobUtils.InterstitialAd ad = loadedInterstitial(true);
        ad.init(activity);
        ad.show(activity, recorder);
        assertEquals(List.of("fail"), recorder.events);
        assertTrue(requestPending());
    }

    @Test
    public void interstitialFailedLoadIsRetriedByTheNextPreload() {
        AdmobUtils.InterstitialAd ad = new AdmobUtils.InterstitialAd("not-a-unit-id", true);
        ad.init(activity);
        ad.preload();
        idle();
        ad.preload();
        assertTrue(requestPending());
    }

    @Test
    public void interstitialWithEmptyUnitIdOnlyFails() {
        AdmobUtils.InterstitialAd ad = new AdmobUtils.InterstitialAd("", true);
        ad.init(activity);
        ad.preload();
        ad.show(activity, recorder);
        assertFalse(requestPending());
        assertEquals(List.of("fail"), recorder.events);
    }

    @Test
    public void interstitialShowClosesAfterRequestingTheNextAd() {
        AdmobUtils.InterstitialAd ad = loadedInterstitial(false);
        ad.show(activity, recorder);
        idle();
        assertEquals(List.of("closed"), recorder.events);
        assertTrue(recorder.requestPendingAtClose);
        assertEquals(2, loads("InterstitialAd"));
    }

    @Test
    public void interstitialShowWithNothingLoadedFailsAndStartsALoad() {
        AdmobUtils.InterstitialAd ad = new AdmobUtils.InterstitialAd(UNIT_ID, false);
        ad.init(activity);
        ad.show(activity, recorder);
        idle();
        ad.show(activity, recorder);
        idle();
        assertEquals(List.of("fail", "closed"), recorder.events);
    }

    @Test
    public void interstitialWithinSixtySecondsOfACloseShowsForcedAlwaysUnforcedSometimes() {
        for (boolean forced : new boolean[] {true, false}) {
            AdmobUtils.InterstitialAd ad = loadedInterstitial(forced);
            ad.show(activity, recorder);
            idle();
            List<String> events = new ArrayList<>();
            for (int i = 0; i < 40; i++) {
                Recorder listener = new Recorder();
                ad.show(activity, listener);
                idle();
                events.addAll(listener.events);
            }
            assertTrue(events.contains("closed"));
            assertEquals(!forced, events.contains("fail"));
        }
    }

    @Test
    public void interstitialFailedShowFailsAndRequestsNothing() {
        AdmobUtils.InterstitialAd ad = loadedInterstitial(true);
        activity.finish();
        ad.show(activity, recorder);
        idle();
        assertEquals(List.of("fail"), recorder.events);
        assertEquals(1, loads("InterstitialAd"));
    }

    @Test
    public void rewardedIsLoadedStartsALoadAndReportsItOnceLoaded() {
        AdmobUtils.RewardedAd ad = new AdmobUtils.RewardedAd(UNIT_ID);
        ad.init(activity);
        assertFalse(ad.isLoaded());
        idle();
        assertTrue(ad.isLoaded());
    }

    @Test
    public void rewardedShowRewardsAndRequestsTheNextAd() {
        AdmobUtils.RewardedAd ad = new AdmobUtils.RewardedAd(UNIT_ID);
        ad.init(activity);
        ad.preload();
        idle();
        ad.show(activity, recorder);
        idle();
        assertEquals(List.of("closed 1"), recorder.events);
        assertEquals(2, loads("RewardedAd"));
    }

    @Test
    public void rewardedFailsWithNothingLoadedOrWhenTheAdFailsToShow() {
        AdmobUtils.RewardedAd ad = new AdmobUtils.RewardedAd(UNIT_ID);
        ad.init(activity);
        ad.show(activity, recorder);
        ad.preload();
        idle();
        activity.finish();
        ad.show(activity, recorder);
        idle();
        assertEquals(List.of("fail", "fail"), recorder.events);
    }
}
