package edu.bu.signstream.media.fileNavigation;

import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.Media;
import edu.bu.signstream.media.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Optional;

/**
 * Lists the media files of the panel's macro unit with their state in the player.
 */
public class MediaDelegate {

    public MediaDelegate() {
    }

    /**
     * One entry per media file of the loaded database, none when no database is loaded. A file is
     * located when it exists on disk, loaded when the player holds it, and displayed when its
     * window is showing.
     */
    public ArrayList<LoadedMediaFile> getLoadedMediaFiles(SignStreamSegmentPanel segmentPanel) {
        ArrayList<LoadedMediaFile> files = new ArrayList<LoadedMediaFile>();
        SS3Database db = segmentPanel.getSS3Database();
        if (db == null) {
            return files;
        }
        MediaPlayer player = SS3Singleton.getMediaPlayer();
        for (SS3MediaFile mediaFile : db.getMediaFilesCollection()) {
            File file = mediaFile.getFile();
            LoadedMediaFile lFile = new LoadedMediaFile();
            lFile.setMediaFile(mediaFile);
            lFile.setLocated(file != null && file.exists());
            Optional<Media> media = player.media(mediaFile.getUri());
            lFile.setLoaded(media.isPresent());
            lFile.setDisplay(media.map(Media::displayed).orElse(false));
            if (player.audio(mediaFile.getUri()).isPresent()) {
                lFile.setAudio();
            }
            files.add(lFile);
        }
        return files;
    }
}
