/*
 * Keeps one shared SoundPool with a single raw sound loaded under key 1 and plays it at a volume
 * scaled to the current music-stream level; start plays it once.
 */
package ouyu.fuzhou.com.ouyu.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

import ouyu.fuzhou.com.ouyu.R;

public class MediaPlayerManager {
    private static MediaPlayerManager sInstance = null;

    private Context mContext;

    private MediaPlayer mPlayer;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;

    private MediaPlayerManager(Context ctx) {
        mContext = ctx;
        // Allows one stream at a time on the music stream; the third argument is the sample-rate
        // quality.
        soundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,100);
        soundPoolMap = new HashMap<Integer, Integer>();
        // Key 1 maps to the sound id returned by load, and only this key exists in the map.
        soundPoolMap.put(1,soundPool.load(mContext,R.raw.facebook,1));
    }

    public void playSound(int sound,int loop) {
        AudioManager mgr = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales to the device's music volume: a level of 5 out of 15 gives 0.33 for both
        // channels.
        float volume = streamVolumeCurrent / streamVolumeMax;

        // A sound key other than 1 gives null from the map, which fails on unboxing. loop 0 plays
        // once, and -1 loops until stopped.
        soundPool.play(soundPoolMap.get(sound), volume, volume, 1, loop, 1f);
    }

    public static MediaPlayerManager getInstance(Context ctx) {
        if (sInstance == null) {
            synchronized (NavigationManager.class) {
                if (sInstance == null) {
                    sInstance = new MediaPlayerManager(ctx);
                }
            }
        }
        return sInstance;
    }

    public void start() {
        playSound(1,0);
    }

    public void stop() {
    }

}
