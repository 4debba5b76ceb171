/*
 * Stand-in for the mobile ads SDK (an ad service, not rebuilt here): it shows a plain banner and
 * never loads a video.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
