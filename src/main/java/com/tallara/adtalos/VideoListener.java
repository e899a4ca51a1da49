package com.tallara.adtalos;

/**
 * VideoPlayer delivers these callbacks through webView.post, so they run on the UI thread.
 */
public interface VideoListener {
    /**
     * Called when the video has been loaded.
     *
     * @param metadata the initial state of the video {@link VideoPlayer.VideoMetadata}.
     */
    void onVideoLoad(VideoPlayer.VideoMetadata metadata);

    /**
     * Called when the video begins playing.
     */
    void onVideoStart();

    /**
     * Called when the video resumes playback.
     */
    void onVideoPlay();

    /**
     * Called when the video has paused.
     */
    void onVideoPause();

    /**
     * Called while the video is playing.
     *
     * @param currentTime the point in the video being shown at the time of the event in
     *                    seconds.
     * @param duration    the length of the video in seconds.
     */
    void onVideoTimeUpdate(double currentTime, double duration);

    /**
     * Called when the video has reached the end of playback.
     */
    void onVideoEnd();

    /**
     * Called when the video encounters an error.
     */
    void onVideoError();

    /**
     * Called when video playback breaks off.
     */
    void onVideoBreak();

    /**
     * Called when the video has changed its volume
     *
     * @param volume the volume value
     */
    void onVideoVolumeChange(double volume, boolean muted);
}
