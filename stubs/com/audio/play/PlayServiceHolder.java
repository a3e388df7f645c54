/* Small replacement for the audio module's PlayServiceHolder: keeps the bound PlayService where screens can reach it. */
package com.audio.play;

public class PlayServiceHolder {

    private static PlayService service;

    public static PlayService get() {
        return service;
    }

    public static void set(PlayService playService) {
        service = playService;
    }
}
