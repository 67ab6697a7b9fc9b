package com.alsavex.lululun.utills;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds kept in a SoundPool under the caller's own index.
 */
public class SoundManager {
    private SoundPool mSoundPool;
    private SparseIntArray mSoundPoolMap;
    private Context mContext;

    public void initSounds(Context context) {
        mContext = context;
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new SparseIntArray();
    }

    /**
     * Loading runs in the background, so a sound added here plays only once it has loaded.
     */
    public void addSound(int index, int soundId) {
        mSoundPoolMap.put(index, mSoundPool.load(mContext, soundId, 1));
    }

    public void playSound(int index) {
        mSoundPool.play(mSoundPoolMap.get(index), 1f, 1f, 1, 0, 1f);
    }
}
