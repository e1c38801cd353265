// Stand-in for Unity LevelPlay: the answer to init.
package com.unity3d.mediation;

public interface LevelPlayInitListener {
    void onInitSuccess();

    void onInitFailed(LevelPlayAdError error);
}
