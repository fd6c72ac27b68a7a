package com.seltemex.yugiohrulingnew;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

/**
 * Utility class to handle sounds played by the app.
 */
public class SoundPlayer {

    private MediaPlayer mediaPlayer;
    private Context context;
    private SharedPreferences preferences;

    public SoundPlayer(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void playSound(int soundIdentifier) {
        if (preferences.getBoolean("Calculator sound", false)) {
            switch (soundIdentifier) {
                case 0:
                    mediaPlayer = MediaPlayer.create(context, R.raw.beep_tasti);
                    break;
                case 1:
                    mediaPlayer = MediaPlayer.create(context, R.raw.beep_end);
                    break;
                case 2:
                    mediaPlayer = MediaPlayer.create(context, R.raw.beep_error);
                    break;
                case 3:
                    mediaPlayer = MediaPlayer.create(context, R.raw.beep_lp);
                    break;
                case 4:
                    mediaPlayer = MediaPlayer.create(context, R.raw.timer_alarm);
                    break;
                default: // Nothing
                    break;
            }
            mediaPlayer.setOnCompletionListener(mp ->
                    mp.release());
            mediaPlayer.start();
        }
    }
}
