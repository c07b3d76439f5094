package com.zenlerix.helpers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short game sounds on a SoundPool, played by their raw resource id.
 */
public class SoundManager {

    private static SoundManager ourInstance;
    private Context context;
    private SoundPool soundPool;
    // raw resource id -> SoundPool sound id
    private HashMap<Integer, Integer> sounds = new HashMap<>();
    private boolean soundOn = true;

    private SoundManager(Context context) {
        // The application context, since the instance outlives screens.
        this.context = context.getApplicationContext();
    }

    public static SoundManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new SoundManager(context);
        }
        return ourInstance;
    }

    /**
     * Makes a new pool for at most maxStreams sounds at once; sounds of an earlier pool are
     * dropped, so loadSounds must follow.
     */
    public void init(int maxStreams) {
        if (soundPool != null) {
            // Ids from a released pool mean nothing in the new one, hence the clear.
            soundPool.release();
            sounds.clear();
        }
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).setAudioAttributes(attributes).build();
    }

    public void loadSounds(int... rawIds) {
        for (int rawId : rawIds) {
            // SoundPool loads in the background; a sound played before its load ends may stay
            // silent.
            sounds.put(rawId, soundPool.load(context, rawId, 1));
        }
    }

    /**
     * Plays a loaded sound once, only while sound is on; unknown ids are ignored.
     */
    public void playSounds(int rawId) {
        // Before init there is no pool, and playing does nothing.
        if (soundOn && soundPool != null && sounds.containsKey(rawId)) {
            // Full volume on both sides, priority 1, no repeat, normal speed.
            soundPool.play(sounds.get(rawId), 1f, 1f, 1, 0, 1f);
        }
    }

    public void setSoundState(boolean on) {
        soundOn = on;
    }
}
