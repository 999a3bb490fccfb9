package edu.bu.signstream.media.fileNavigation;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.Media;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Optional;

/**
 * Lists the media of the panel's macro unit with their state in the player.
 */
public class MediaDelegate {

    public MediaDelegate() {
    }

    /**
     * The macro unit's videos, then its audios; none when no macro unit is loaded. A file is
     * located when it exists on disk, loaded when the player holds it, and displayed when its
     * window is showing.
     */
    public ArrayList<LoadedMediaFile> getLoadedMediaFiles(SignStreamSegmentPanel segmentPanel) {
        ArrayList<LoadedMediaFile> files = new ArrayList<LoadedMediaFile>();
        SS3Database db = segmentPanel.getSS3Database();
        if (db == null) {
            return files;
        }
        for (Video video : db.getVideos()) {
            SS3MediaFile media = new SS3MediaFile();
            media.setVideo(video);
            files.add(loadedMediaFile(media, video));
        }
        for (Audio audio : db.getAudios()) {
            SS3MediaFile media = new SS3MediaFile();
            media.setAudio(audio);
            LoadedMediaFile file = loadedMediaFile(media, audio);
            // Marked afterwards because loadedMediaFile treats videos and audios alike.
            file.setAudio();
            files.add(file);
        }
        return files;
    }

    private LoadedMediaFile loadedMediaFile(SS3MediaFile media, Media m) {
        MediaPlayer player = SS3Singleton.getMediaPlayer();
        // new File(URI) throws IllegalArgumentException unless the URI is an absolute file: URI,
        // so only local media can be listed.
        File file = new File(m.uri());
        // The URI's text serves as the id.
        media.setId(m.uri().toString());
        media.setFile(file);
        // An empty result means the player does not hold this URI; the file then counts as neither
        // loaded nor displayed.
        Optional<Media> played = player.media(m.uri());
        LoadedMediaFile lFile = new LoadedMediaFile();
        lFile.setMediaFile(media);
        lFile.setLocated(file.exists());
        lFile.setLoaded(played.isPresent());
        lFile.setDisplay(played.map(Media::displayed).orElse(false));
        return lFile;
    }
}
