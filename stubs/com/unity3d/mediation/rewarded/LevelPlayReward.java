// Stand-in for Unity LevelPlay: the reward given for a rewarded ad.
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
}
