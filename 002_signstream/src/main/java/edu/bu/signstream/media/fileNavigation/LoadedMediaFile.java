package edu.bu.signstream.media.fileNavigation;

import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;

/**
 * A media file as offered in the media dialogs: whether its file was found on disk (located),
 * whether it is open in the player (loaded) and whether its window is shown (display).
 */
public class LoadedMediaFile {
    /**
     * Null until set; all flags start false.
     */
    private SS3MediaFile mediaFile = null;
    private boolean loaded = false;
    /**
     * Independent of loaded: the media table marks a file loaded from its check box even when it
     * is not on disk.
     */
    private boolean located = false;
    private boolean display = false;
    private boolean audio = false;

    public LoadedMediaFile() {
    }

    public SS3MediaFile getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(SS3MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLocated() {
        return located;
    }

    public void setLocated(boolean located) {
        this.located = located;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    /**
     * Marks the file as an audio track rather than a video.
     */
    public void setAudio() {
        // There is no way to clear the flag; once marked audio, a file stays audio.
        this.audio = true;
    }

    public boolean isAudio() {
        return audio;
    }
}
