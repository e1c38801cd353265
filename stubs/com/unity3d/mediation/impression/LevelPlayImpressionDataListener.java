// Stand-in for Unity LevelPlay: hears the impression data of every shown ad.
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener {
    void onImpressionSuccess(LevelPlayImpressionData data);
}
