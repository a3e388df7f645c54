/* Small replacement for the audio module's MediaButtonReceiver: headset and media keys pause or
   resume the PlayService. */
package com.audio.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        PlayService service = PlayServiceHolder.get();
        if (event == null || event.getAction() != KeyEvent.ACTION_UP || service == null) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (service.isPlaying()) {
                    service.pause();
                } else {
                    service.play();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                service.play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                service.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                service.stop();
                break;
            default:
                break;
        }
    }
}
