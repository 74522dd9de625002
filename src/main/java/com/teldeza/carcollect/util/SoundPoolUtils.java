package com.teldeza.carcollect.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.teldeza.carcollect.R;

/**
 * Short prompt tones, loaded once by init. The numbers the code plays: 1 量程设置成功,
 * 2 分度值设置成功, 3 请放入指定砝码, 4 校准成功, 5 校准失败, 8 上传成功, 9 拍照失败,
 * 25 标定设置成功. Failures (5, 9) play the failure tone, every other number the success tone.
 */
public class SoundPoolUtils {
    private static SoundPoolUtils instance;
    private SoundPool soundPool;
    private int okSoundId;
    private int failSoundId;

    public static synchronized SoundPoolUtils getInstance() {
        if (instance == null) {
            instance = new SoundPoolUtils();
        }
        return instance;
    }

    public void init(Context context) {
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        okSoundId = soundPool.load(context, R.raw.prompt_ok, 1);
        failSoundId = soundPool.load(context, R.raw.prompt_fail, 1);
    }

    /**
     * Does nothing before init.
     */
    public void playSound(int number) {
        if (soundPool == null) {
            return;
        }
        int soundId = (number == 5 || number == 9) ? failSoundId : okSoundId;
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }
}
