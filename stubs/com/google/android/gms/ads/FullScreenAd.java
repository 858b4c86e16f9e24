// Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README.md).
// What the interstitial and rewarded ads share: no network and no random outcome. Results are
// posted to the main looper, as the SDK calls back later on the main thread.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;
import java.util.regex.Pattern;

public abstract class FullScreenAd {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NOT_SHOWN = 2;
    private static final Pattern UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private FullScreenContentCallback fullScreenContentCallback;

    /** A unit id in AdMob's form loads a new ad; any other is an invalid request. */
    protected static <AdT> void requestAd(String adUnitId, AdLoadCallback<AdT> loadCallback, Supplier<AdT> newAd) {
        post(() -> {
            if (UNIT_ID.matcher(adUnitId).matches()) {
                loadCallback.onAdLoaded(newAd.get());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: " + adUnitId + " is not an ad unit id"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** Shows the ad on a live activity, where the viewer watches it (earnReward) and closes it. */
    protected void present(Activity activity, Runnable earnReward) {
        post(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_NOT_SHOWN,
                        "The activity is finishing or destroyed"));
                return;
            }
            // Shown, rewarded and dismissed in one posted task, unlike the SDK, where dismissal
            // waits for the user.
            fullScreenContentCallback.onAdShowedFullScreenContent();
            earnReward.run();
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
