package edu.bu.signstream.media.gstreamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.TestMedia;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.media.ui.AudioView;
import edu.bu.signstream.media.ui.VideoView;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player on a short video and a short tone: loading, seeking, stepping a frame from the video
 * window, playing a range, pausing, and offsetting the audio.
 */
public class GstMediaPlayerTest {
    /**
     * One frame at 25 fps is 0.04 s.
     */
    private static final double FRAME = 1.0 / TestMedia.FPS;

    private static TestMedia files;
    private static MediaPlayer player;
    /**
     * Holds the System.nanoTime of the latest time update from the player.
     */
    private static final AtomicLong lastChange = new AtomicLong();

    @BeforeClass
    public static void setUp() throws Exception {
        files = new TestMedia();
        player = new GstMediaPlayer();
        // Every time update from the player refreshes lastChange.
        player.addTimeListener(t -> lastChange.set(System.nanoTime()));
    }

    @AfterClass
    public static void tearDown() {
        files.delete();
    }

    @After
    public void close() {
        // The player is closed after each test, so the next test adds its media to an empty
        // player.
        player.close();
    }

    private static double seconds(Time t) {
        return t.absolute().as(TimeUnit.SECOND);
    }

    private static double pos(Object media) {
        // The position is in nanoseconds; dividing by 1e9 gives seconds.
        return ((GstMedia) media).pos() / 1e9;
    }

    private static Time at(double seconds) {
        return TimeRange.ABSOLUTE.zero().add(Duration.sec(seconds));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 5 s, then asserts the condition once more.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits for a seek to finish: the player refuses a new seek while the last one is completing,
     * and every state it passes through publishes its time.
     */
    private static void settle() throws InterruptedException {
        // The player counts as settled once 300 ms pass with no time update.
        await(() -> System.nanoTime() - lastChange.get() > 300_000_000L);
    }

    @Test(timeout = 60000)
    public void loadSeekStepPlayAndPause() throws Exception {
        Video video = player.addVideo(files.video.toURI(), 1);
        Audio audio = player.addAudio(files.audio.toURI(), 1);

        assertEquals(List.of(video), player.videos());
        assertEquals(List.of(audio), player.audios());
        assertEquals(TestMedia.WIDTH, video.width());
        assertEquals(TestMedia.HEIGHT, video.height());
        assertEquals(TestMedia.FPS, video.framerate(), 1e-9);
        // The timebase divided by the timestep is the frame rate, 25.
        assertEquals(TestMedia.FPS, video.timebase() / (double) video.timestep(), 1e-9);
        // The duration value counts frames: 2 s at 25 fps is 50.
        assertEquals(2 * TestMedia.FPS, video.duration().value());
        assertEquals(TestMedia.RATE, audio.rate());
        assertEquals(2.0, audio.duration().as(TimeUnit.SECOND), 0.01);
        assertTrue(video.view() instanceof VideoView && video.displayed());
        assertTrue(audio.view() instanceof AudioView && audio.displayed());

        // The end is read only after preroll.
        player.preroll();
        // The player ends at the last sample of the tone, which outlasts the video's last frame.
        assertEquals(2.0, seconds(player.end()), 0.01);

        player.seek(at(1.0));
        settle();
        assertEquals(1.0, pos(video), 1e-3);
        assertEquals(1.0, pos(audio), 1e-3);
        assertEquals(1.0, seconds(player.time()), 1e-3);

        // One step forward from the video window is one frame of the video's range.
        for (KeyListener l : video.view().getKeyListeners()) {
            l.keyPressed(new KeyEvent(video.view(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
        }
        settle();
        assertEquals(1.0 + FRAME, pos(video), 1e-3);
        assertEquals(1.0 + FRAME, seconds(player.time()), 1e-3);

        // Playing a range stops at its end.
        player.seek(at(0.2).to(at(0.6)));
        settle();
        player.play();
        assertTrue(player.playing());
        // Here settle waits out playback as well, since updates stop only once the range ends.
        settle();
        assertFalse(player.playing());
        assertEquals(0.6, seconds(player.time()), 0.05);

        player.seek(at(0).to(player.end()));
        settle();
        player.play();
        // Pausing after about 400 ms of play should leave the time between 0.1 and 1.5 s.
        Thread.sleep(400);
        player.pause();
        assertFalse(player.playing());
        double paused = seconds(player.time());
        assertTrue("paused at " + paused, paused > 0.1 && paused < 1.5);
        Thread.sleep(300);
        // Once paused, the time must not change at all.
        assertEquals(paused, seconds(player.time()), 1e-9);
    }

    /** Playing from preroll with no seek runs to the end of the media and stays there. */
    @Test(timeout = 60000)
    public void playToEndAfterPreroll() throws Exception {
        player.addVideo(files.video.toURI(), 1);
        player.addAudio(files.audio.toURI(), 1);
        player.preroll();

        player.play();
        await(() -> !player.playing());
        settle();
        assertEquals(seconds(player.end()), seconds(player.time()), 0.05);
    }

    @Test(timeout = 60000)
    public void offsetAudio() throws Exception {
        Video video = player.addVideo(files.video.toURI(), 1);
        Audio audio = player.addAudio(files.audio.toURI(), 1);
        player.preroll();

        // A 0.5 s offset moves the tone's start to 0.5 s and the end to 2.0 + 0.5 = 2.5 s.
        player.offset(audio, Duration.sec(0.5));
        assertEquals(0.5, audio.range().start().absolute().as(TimeUnit.SECOND), 1e-9);
        assertEquals(2.5, seconds(player.end()), 0.01);

        // At player time 1 s the audio, starting half a second late, is 0.5 s in.
        player.seek(at(1.0));
        settle();
        assertEquals(1.0, pos(video), 1e-3);
        // The audio position is the player time minus the offset: 1.0 - 0.5 = 0.5.
        assertEquals(0.5, pos(audio), 1e-3);
    }
}
