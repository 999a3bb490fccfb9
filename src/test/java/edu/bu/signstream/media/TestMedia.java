/*
 * Writes a short MJPEG AVI video and a mono WAV tone into a new temp directory by running two
 * GStreamer launch pipelines until they stop, so tests have real media with known properties. The
 * public constants are the values tests compare against. delete removes both files and then the
 * directory.
 */
package edu.bu.signstream.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.freedesktop.gstreamer.Bus;
import org.freedesktop.gstreamer.Gst;
import org.freedesktop.gstreamer.Pipeline;

/**
 * Short media files written by GStreamer test sources into a temp folder: a 2 s video of 160x120
 * at 25 fps, and a 2 s 440 Hz sine at 48 kHz.
 */
public class TestMedia {
    public static final int WIDTH = 160;
    public static final int HEIGHT = 120;
    public static final int FPS = 25;
    public static final double TONE = 440;
    public static final int RATE = 48000;

    public final File dir;
    public final File video;
    public final File audio;

    public TestMedia() throws Exception {
        // Init runs only once per JVM, because several tests build a TestMedia.
        if (!Gst.isInitialized()) Gst.init();
        dir = Files.createTempDirectory("ss-media").toFile();
        video = new File(dir, "video.avi");
        audio = new File(dir, "tone.wav");
        // 2 * FPS = 50 buffers at 25 fps gives 2 s of video.
        write("videotestsrc num-buffers=" + (2 * FPS) + " ! video/x-raw,width=" + WIDTH + ",height=" + HEIGHT
                + ",framerate=" + FPS + "/1 ! jpegenc ! avimux ! filesink location=\"" + video + "\"");
        // Buffers of RATE / 10 = 4800 samples, times 20 buffers, give 96000 samples: 2 s at 48
        // kHz.
        write("audiotestsrc wave=sine freq=" + TONE + " volume=0.5 samplesperbuffer=" + (RATE / 10)
                + " num-buffers=20 ! audio/x-raw,rate=" + RATE + ",channels=1 ! wavenc ! filesink location=\"" + audio + "\"");
    }

    /**
     * Either end-of-stream or an error releases the latch; only waiting longer than 20 s raises
     * IOException.
     */
    private static void write(String description) throws Exception {
        Pipeline pipeline = (Pipeline) Gst.parseLaunch(description);
        CountDownLatch done = new CountDownLatch(1);
        pipeline.getBus().connect((Bus.EOS) source -> done.countDown());
        pipeline.getBus().connect((Bus.ERROR) (source, code, message) -> done.countDown());
        pipeline.play();
        boolean finished = done.await(20, TimeUnit.SECONDS);
        // Stopping and disposing after the wait lets the sink close its file before tests read it.
        pipeline.stop();
        pipeline.dispose();
        if (!finished) throw new IOException("Timed out writing " + description);
    }

    public void delete() {
        video.delete();
        audio.delete();
        // Done last because a directory is removed only once it is empty.
        dir.delete();
    }
}
