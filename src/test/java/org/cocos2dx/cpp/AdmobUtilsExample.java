/*
 * Drives both ad kinds the way a game would: it creates an interstitial and a rewarded ad, binds
 * each to an Activity, preloads them, then shows each and prints what its listener receives. The
 * ad library posts its load and show results to the main looper, so nothing completes until idle()
 * drains it, and each show is followed by idle() before the next step. The last case shows an
 * interstitial whose unit id is empty without any preload.
 */
package org.cocos2dx.cpp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * How a game calls AdmobUtils. Robolectric plays the device: it starts the Activity and runs the
 * main looper (idle()). Run with: mvn -B test -Dtest=AdmobUtilsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobUtilsExample {
    /**
     * Runs the tasks queued on the main looper, including ones those tasks post, so pending loads
     * and shows finish before the next step.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static AdmobUtils.InterstitialAd.Listener interstitialListener(String name) {
        return new AdmobUtils.InterstitialAd.Listener() {
            @Override public void onClosed() { System.out.println(name + ": closed"); }
            @Override public void onFail() { System.out.println(name + ": fail"); }
        };
    }

    private static AdmobUtils.RewardedAd.Listener rewardedListener(String name) {
        return new AdmobUtils.RewardedAd.Listener() {
            @Override public void onClosed(int reward) { System.out.println(name + ": closed, reward " + reward); }
            @Override public void onFail() { System.out.println(name + ": fail"); }
        };
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // false is isForceToShow; the tests show an unforced interstitial is sometimes refused
        // soon after a close.
        AdmobUtils.InterstitialAd interstitial = new AdmobUtils.InterstitialAd("ca-app-pub-3940256099942544/1033173712", false);
        AdmobUtils.RewardedAd rewarded = new AdmobUtils.RewardedAd("ca-app-pub-3940256099942544/5224354917");
        interstitial.init(activity);
        rewarded.init(activity);
        interstitial.preload();
        rewarded.preload();
        // One idle() lets both queued preloads finish.
        idle();

        interstitial.show(activity, interstitialListener("interstitial"));
        idle();
        rewarded.show(activity, rewardedListener("rewarded"));
        idle();
        // The first rewarded show already requested the next ad, and the idle() above loaded it,
        // so this show has an ad to play.
        rewarded.show(activity, rewardedListener("rewarded, the next one loaded"));
        idle();

        AdmobUtils.InterstitialAd noUnitId = new AdmobUtils.InterstitialAd("", false);
        noUnitId.init(activity);
        // No idle() follows: with an empty unit id the show fails at once and queues nothing.
        noUnitId.show(activity, interstitialListener("interstitial with an empty unit id"));
    }
}
