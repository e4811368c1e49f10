/*
 * Loads every sound in resourceIds into one SoundPool and plays them by the index constants,
 * silenced when GameOptions.soundFxOn is off. load must run before play, because play uses
 * soundPool without a null check.
 */
package game.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.velnelin.bricks_breaker_7.GameOptions;
import com.velnelin.bricks_breaker_7.R;

/**
 * The game's short sounds, loaded once at start; each id indexes resourceIds.
 */
abstract public class SoundEffects {
    static final public int ROW_SPAWN = 0;
    static final public int BOUNCE = 1;
    static final public int TIME_PENALTY = 2;
    static final public int BRICK_HIT = 3;
    static final public int CHAIN_HIT = 4;
    static final public int BONUS_COLLECT = 5;
    static final public int[] resourceIds = {
            R.raw.row_spawn, R.raw.bounce, R.raw.time_penalty, R.raw.brick_hit, R.raw.chain_hit,
            R.raw.bonus_collect};
    /**
     * soundIds[i] is the pool's id for resourceIds[i], so the constants and the order of
     * resourceIds must stay in step.
     */
    static private final int[] soundIds = new int[resourceIds.length];
    static public SoundPool soundPool;

    static public void load(Context context) {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(8)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        for (var i = 0; i < resourceIds.length; ++i) {
            soundIds[i] = soundPool.load(context, resourceIds[i], 1);
        }
    }

    static public void play(int sound) {
        if (GameOptions.soundFxOn) {
            // Full volume on both channels, priority 1, no looping, normal rate; an index outside
            // resourceIds throws ArrayIndexOutOfBoundsException.
            soundPool.play(soundIds[sound], 1f, 1f, 1, 0, 1f);
        }
    }

}
