/*
 * Wraps Google Mobile Ads interstitial and rewarded ads in two nested classes. Each class holds at
 * most one loaded ad and an isLoading flag, so only one load request runs at a time. Callers run
 * init with a context, may preload, and then call show with a listener. The listener hears back
 * through onClosed or onFail and is cleared once it has been called. After a dismissal each class
 * drops the used ad and starts loading the next one, and the interstitial can skip a show that
 * comes soon after the last close unless it was built to always show.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobUtils {
    /**
     * The context must be an Activity, because show casts it before showing the ad.
     */
    public static class InterstitialAd {
        private String UNIT_ID;
        private String TAG = "InterstitialAd";
        private Context context = null;
        private Listener listener = null;
        private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd = null;
        private boolean isLoading = false;
        /**
         * Seconds since the epoch at the last close, written by adClosed. Starting at 0 means the
         * first show is never throttled, since currentTime minus 0 is far above 60.
         */
        private long lastTime = 0;
        private boolean isForceToShow = false;

        // Public function
        public interface Listener {
            public void onClosed();
            public void onFail();
        }

        public InterstitialAd(String unitId, boolean isForceToShow){
            this.UNIT_ID = unitId;
            this.isForceToShow = isForceToShow;
        }

        /**
         * When no ad is cached, the loadAd call here only starts an asynchronous request, so this
         * call still fails through adNotShowed and a later show can use the result.
         */
        public void show(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;

            // Load lại nếu chưa load
            loadAd();

            // Không bắt buộc hiển thị: trong vòng 60 giây sau lần đóng trước chỉ hiển thị với xác suất ~36%
            boolean isShow = false;
            if(this.interstitialAd != null) {
                isShow = true;
                if(this.isForceToShow == false) {
                    long currentTime = System.currentTimeMillis() / 1000;
                    // random falls in 0..99. The skip test random > 35 covers the 64 values
                    // 36..99, so within the window the ad shows for the 36 values 0..35.
                    int random = (int)(Math.random() * 100);

                    if(currentTime - lastTime < 60 && random > 35) {
                        isShow = false;
                    }
                }
            }

            if(isShow) {
                this.interstitialAd.show((Activity) context);
            } else {
                // Listener callbacks happen synchronously here, before show returns.
                adNotShowed();
            }
        }

        public void preload() {
            loadAd();
        }


        // Public function
        public void init(Context context) {
            // Resetting isLoading lets a new request start even if an earlier callback is still
            // pending. That earlier callback may later set interstitialAd.
            this.context = context;

            // Clear các callback
            this.listener = null;
            this.interstitialAd = null;
            this.isLoading = false;
        }


        // Private function
        private void adClosed() {
            // Stamping the close time here is what lets the 60-second window in show take effect
            // for non-forced ads.
            lastTime = System.currentTimeMillis() / 1000;
            if(this.listener != null) {
                this.listener.onClosed();
                this.listener = null;
            }
        }
        private void adNotShowed() {
            if(this.listener != null) {
                this.listener.onFail();
                this.listener = null;
            }
        }
        /**
         * A no-op when an ad is cached, a request is in flight, or the unit ID is null or empty.
         * In those cases the current state is left unchanged.
         */
        private void loadAd() {
            // Nếu đã load rồi thì exit
            if(this.interstitialAd != null) {
                return;
            }
            // Đang loading thì exit để tránh request 2 lần
            if(isLoading) {
                return;
            }
            // Nếu không có ID thì exit
            if(TextUtils.isEmpty(this.UNIT_ID)) {
                return;
            }

            this.isLoading = true;

            // Tạo request
            AdRequest adRequest = new AdRequest.Builder().build();
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this.context, this.UNIT_ID, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                    interstitialAd = ad;
                    Log.i(TAG, "onAdLoaded");
                    isLoading = false;

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The ad must be cleared before loadAd, because loadAd returns early
                            // while interstitialAd is non-null and no new ad would be requested.
                            interstitialAd = null;
                            Log.d("TAG", "The ad was dismissed.");

                            loadAd();

                            // Reloading first means the next request is already started when the
                            // listener runs.
                            adClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // No reload starts here. The next show or preload call will request a
                            // new ad.
                            interstitialAd = null;
                            Log.d("TAG", "The ad failed to show.");

                            adNotShowed();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.i(TAG, loadAdError.getMessage());
                    interstitialAd = null;
                    isLoading = false;
                }
            });
        }
    }

    public static class RewardedAd {
        private String UNIT_ID;
        private String TAG = "RewardedAd";
        private Context context = null;
        /**
         * Null until a load succeeds. It is set back to null after the ad is dismissed or fails to
         * show.
         */
        private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;
        private Listener listener = null;
        private boolean isLoading = false;
        /**
         * Set by the reward callback while the ad is on screen. Dismissal reads it to report 1 or
         * 0 to the listener.
         */
        private boolean isRewarded = false;

        public interface Listener {
            public void onClosed(int reward);
            public void onFail();
        }

        public RewardedAd(String unitId) {
            this.UNIT_ID = unitId;
        }

        /**
         * Besides reporting readiness, this call queues a preload on the UI thread when no ad is
         * cached. The context must already be an Activity set by init or show. Because loading is
         * asynchronous, it returns false on that call.
         */
        public boolean isLoaded() {
            if(this.rewardedAd == null) {
                ((Activity)this.context).runOnUiThread(() -> RewardedAd.this.preload());
            }

            return this.rewardedAd != null;
        }

        public void show(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
            // Cleared for each show, so a reward from an earlier ad is not counted again.
            this.isRewarded = false;

            // Unlike the interstitial, show never starts a load itself. Callers rely on preload or
            // isLoaded to fetch an ad.
            if (rewardedAd == null) {
                Log.d("TAG", "The rewarded ad wasn't ready yet.");
                if(this.listener != null) {
                    this.listener.onFail();
                    this.listener = null;
                }
                return;
            }
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "onAdShowedFullScreenContent");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "onAdFailedToShowFullScreenContent");
                    // The failed ad is dropped without a reload, so isLoaded or preload must start
                    // the next request.
                    rewardedAd = null;

                    if(RewardedAd.this.listener != null) {
                        RewardedAd.this.listener.onFail();
                        RewardedAd.this.listener = null;
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardedAd = null;
                    Log.d(TAG, "onAdDismissedFullScreenContent");

                    if(RewardedAd.this.listener != null) {
                        // Example: if the user closes the ad before the reward callback fires,
                        // isRewarded is still false and the listener gets 0.
                        RewardedAd.this.listener.onClosed(isRewarded ? 1 : 0);
                        RewardedAd.this.listener = null;
                    }

                    // This runs after rewardedAd was set to null above, so the loaded-ad guard
                    // lets the new request through.
                    loadRewardedAd();
                }
            });

            // The reward lambda is expected to run before dismissal. Dismissal reads isRewarded
            // only when the ad closes.
            rewardedAd.show((Activity) context, rewardItem -> {
                // Handle the reward.
                Log.d("TAG", "The user earned the reward.");
                isRewarded = true;
            });
        }

        public void preload() {
            this.loadRewardedAd();
        }


        public void init(Context context) {
            this.context = context;
            this.listener = null;
            this.rewardedAd = null;
            this.isLoading = false;
            this.isRewarded = false;
        }

        /**
         * Uses the same guards as the interstitial loader: it returns if an ad is cached, a
         * request is running, or the unit ID is empty.
         */
        private void loadRewardedAd() {
            // Nếu đã load rồi thì exit
            if(this.rewardedAd != null) {
                return;
            }
            // Đang loading thì exit để tránh request 2 lần
            if(this.isLoading) {
                return;
            }
            // Nếu không có ID thì exit
            if(TextUtils.isEmpty(this.UNIT_ID)) {
                return;
            }

            // Resetting here means that a fresh ad always starts out unrewarded.
            this.isRewarded = false;
            this.isLoading = true;

            AdRequest adRequest = new AdRequest.Builder().build();
            com.google.android.gms.ads.rewarded.RewardedAd.load(this.context, this.UNIT_ID,
                    adRequest, new RewardedAdLoadCallback(){

                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {
                            Log.d(TAG, "onAdLoaded");
                            rewardedAd = ad;
                            isLoading = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // The message and numeric code are joined with no separator.
                            Log.d(TAG, loadAdError.getMessage() + loadAdError.getCode());
                            rewardedAd = null;
                            isLoading = false;
                        }
                    });
        }
    }
}
