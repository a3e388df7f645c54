/* Small replacement for the audio module's PlayerEventListener: told by PlayService when playback starts, pauses or ends. */
package com.audio.play;

public interface PlayerEventListener {

    void onPlayerStart(Music music);

    void onPlayerPause();

    void onCompletion();
}
