// Stand-in for AppLovin MAX: the reward given for a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
}
