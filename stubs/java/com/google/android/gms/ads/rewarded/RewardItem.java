// Stand-in for AdMob's RewardItem (type and amount of a reward).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    int getAmount();

    String getType();
}
