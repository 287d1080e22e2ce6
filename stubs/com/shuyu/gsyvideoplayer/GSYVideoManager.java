package com.shuyu.gsyvideoplayer;

/**
 * Stand-in for GSYVideoPlayer, a video player that can't be had here. The manager holds the one
 * media player, which keeps only whether a source is playing.
 */
public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Keeps only the url passed to start and decodes or plays nothing, unlike the library's media
     * player.
     */
    public static class MediaPlayer {
        private String playing;

        public void start(String url) {
            playing = url;
        }

        public String getPlaying() {
            return playing;
        }

        public void stop() {
            System.out.println("player: stop");
            playing = null;
        }

        public void release() {
            System.out.println("player: release");
            playing = null;
        }
    }
}
