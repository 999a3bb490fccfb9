/*
 * Plays several video and audio media in one GStreamer pipeline as a single timeline, where each
 * media can be shifted by its own offset. Public calls go to the current PlayerState (NotReady,
 * Paused, Playing or Seeking), and the constructor of each new state does the pipeline work for
 * that change. A state is replaced only inside transitionAsync, which runs on the exec executor
 * and rejects nested or repeated transitions, while pipeline calls go through the gst executor.
 * Each state holds a Segment of time, range, rate and playing flag, and publishing a new one
 * notifies the time, rate and state listeners. Seeks turn the global position into one clamped
 * seek event per media sink, plus a ts-offset for media that start later on the timeline.
 */
package edu.bu.signstream.media.gstreamer;

import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.Media;
import edu.bu.signstream.media.MediaPlayer;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.media.gstreamer.util.Executor;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Rounding;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.freedesktop.gstreamer.Bus;
import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.Format;
import org.freedesktop.gstreamer.Gst;
import org.freedesktop.gstreamer.GstObject;
import org.freedesktop.gstreamer.Pipeline;
import org.freedesktop.gstreamer.Plugin;
import org.freedesktop.gstreamer.Registry;
import org.freedesktop.gstreamer.State;
import org.freedesktop.gstreamer.event.SeekEvent;
import org.freedesktop.gstreamer.event.SeekFlags;
import org.freedesktop.gstreamer.event.SeekType;

/**
 * Any failed check or wait shows an error dialog once and throws a RuntimeException, so callers
 * see a failure instead of a stuck state.
 */
public class GstMediaPlayer implements MediaPlayer {

    final Pipeline pipeline;
    final Bus bus;
    private final ArrayList<GstMedia> media = new ArrayList<>();
    /**
     * Offset of each media on the global timeline, read by offset(), pos() and the seek clamping;
     * both add methods store a zero entry, so every listed media has one.
     */
    private final HashMap<Media, Duration> offsets = new HashMap<>();
    /**
     * Current state; only transitionAsync assigns it, and it still holds the old state while the
     * new state's constructor is running.
     */
    private PlayerState state;
    /**
     * The state replaced by the latest transition, used to reject a second transition requested by
     * that same stale state.
     */
    private PlayerState prevState = null;
    /**
     * Latest end of any media on the timeline, in nanoseconds, recomputed each time offset() runs.
     */
    public Duration duration = new Duration(0, TimeUnit.NANOSECOND);

    private final List<Consumer<Time>> timeListeners = new ArrayList<>();
    private final List<Consumer<Boolean>> stateListeners = new ArrayList<>();
    private final List<Consumer<Double>> rateListeners = new ArrayList<>();

    private final Executor exec;
    /**
     * Wraps GStreamer's own executor; pipeline queries and commands are routed through it, while
     * exec runs the state transitions.
     */
    private final Executor gst;

    /**
     * Initializes GStreamer only if it isn't already, logs the plugin registry, and logs info and
     * error messages from the pipeline bus.
     */
    public GstMediaPlayer() {
        if (!Gst.isInitialized()) {
            System.out.println("M: INIT GStreamer");
            Gst.init();
            System.out.println("M: INITIALIZED "+Gst.getVersionString());
        }

        exec = new Executor("media player");
        gst = new Executor(Gst.getExecutor(), "gstreamer service thread");

        System.out.println("M: PLUGINS:");
        for (Plugin p : Registry.get().getPluginList()) {
            System.out.println(" - "+ p);
        }

        pipeline = new Pipeline();
        bus = pipeline.getBus();
        bus.connect((Bus.INFO) (source, code, message) ->
                System.err.println("M: <main:info> " + source.getName() + " [" + code + "]: " + message));
        bus.connect((Bus.ERROR) (source, code, message) ->
                System.err.println("M: <main:error> " + source.getName() + " [" + code + "]: " + message));

        // Must come last, because the NotReady constructor uses media, gst and pipeline; here it
        // removes nothing and sets the pipeline to NULL.
        state = new NotReady();
    }

    public List<Media> media() { return Collections.unmodifiableList(media); }

    public Optional<Media> media(URI uri) {
        return media.stream()
                .filter(m -> m.uri().equals(uri))
                .map(m -> (Media) m)
                .findFirst();
    }

    /**
     * Only GstVideo entries, ordered by their id() rather than by insertion order.
     */
    public List<Video> videos() {
        return media.stream()
                .filter(m -> m instanceof GstVideo)
                .sorted(Comparator.comparing(v -> ((GstVideo) v).id()))
                .map(v -> (Video) v)
                .collect(Collectors.toUnmodifiableList());
    }

    public Optional<Video> video(URI uri) {
        return media.stream()
                .filter(m -> m instanceof GstVideo)
                .filter(m -> m.uri().equals(uri))
                .map(v -> (Video) v)
                .findFirst();
    }

    public List<Audio> audios() {
        return media.stream()
                .filter(m -> m instanceof GstAudio)
                .sorted(Comparator.comparing(a -> ((GstAudio) a).id()))
                .map(a -> (Audio) a)
                .collect(Collectors.toUnmodifiableList());
    }

    public Optional<Audio> audio(URI uri) {
        return media.stream()
                .filter(m -> m instanceof GstAudio)
                .filter(m -> m.uri().equals(uri))
                .map(v -> (Audio) v)
                .findFirst();
    }

    /**
     * Adding with a zero offset both records the offsets entry and recomputes duration before the
     * video is displayed.
     */
    public Video addVideo(URI uri, int order) {
        System.out.println("M: ADD "+uri);
        GstVideo video = new GstVideo(uri, order, this);
        media.add(video);
        offset(video, Duration.ZERO);
        video.display();
        return video;
    }

    public Audio addAudio(URI uri, int order) {
        System.out.println("addAudio("+uri+")");
        GstAudio audio = new GstAudio(uri, order, this);
        media.add(audio);
        offset(audio, Duration.ZERO);
        audio.display();
        return audio;
    }

    /**
     * The media's close runs through the gst executor before the entry is dropped from the list.
     */
    public void remove(Media m) {
        System.out.println("M: REMOVE "+m.uri());
        gst.run(((GstMedia) m)::close);
        media.remove(m);
    }

    /**
     * Shifts the media's range by d, stores d, then sets duration to the largest (duration +
     * offset − one unit of that media's range unit) over all media, in nanoseconds. Example with a
     * unit of 1: media of length 10000 at offset 2000 and length 5000 at offset 0 give max(11999,
     * 4999) = 11999. orElseThrow fails only when the list is empty.
     */
    public void offset(Media m, Duration d) {
        m.range().offset(d);
        offsets.put(m, d);
        System.out.println("M: OFFSET "+m.uri() + " "+d);
        duration = media.stream()
                .map(f -> f.duration()
                        .add(offsets.get(f))
                        .subtract(new Duration(1, f.range().unit())))
                .reduce(Duration::max)
                .map(max -> max.convert(TimeUnit.NANOSECOND))
                .orElseThrow();
        System.out.println("M: OFFSET DURATION "+duration);
    }

    /**
     * Only NotReady overrides preroll; in any other state it returns early or would do nothing.
     */
    public void preroll() {
        if (prerolled()) return;
        System.out.println("M: PREROLL");
        state.preroll();
    }

    @Deprecated
    public boolean prerolled() {
        return !(state instanceof NotReady);
    }

    public void play() {
        // Play is skipped when already playing or when the position is exactly at the end, since
        // there is nothing left to play.
        if (!playing() && !time().equals(end())) {
            System.out.println("M: PLAY");
            state.play();
        }
    }

    public void pause() {
        if (!playing()) return;
        System.out.println("M: PAUSE");
        state.pause();
    }

    public boolean playing() {
        return state.segment().playing;
    }

    /**
     * A rate change is carried out as a seek to the current time and range with the new rate,
     * keeping the playing flag.
     */
    public void rate(double rate) {
        System.out.println("M: RATE " + rate);
        state.seek(new Segment(time(), range(), rate, playing()));
    }

    public double rate() {
        return state.segment().rate;
    }

    public void seek(Time time) {
        System.out.println("M: SEEK "+time);
        // Seeking to a time keeps the current rate and plays from that time to the end of the
        // whole timeline.
        state.seek(new Segment(time, time.to(end()), rate(), playing()));
    }

    public void seek(Interval interval) {
        System.out.println("M: SEEK "+interval);
        state.seek(new Segment(interval.t0, interval, rate(), playing()));
    }

    public void seek(Interval interval, double rate) {
        System.out.println("M: SEEK "+interval+" (x"+rate+")");
        state.seek(new Segment(interval.t0, interval, rate, playing()));
    }

    /**
     * Comes from the current segment, so while playing it is only as fresh as the last 30 ms poll.
     */
    public Time time() { return state.segment().time; }

    public Interval range() { return state.segment().range; }

    public Duration duration() {
        return duration;
    }

    public Time start() { return TimeRange.ABSOLUTE.zero(); }

    public Time end() { return start().add(duration); }

    public Interval interval() { return start().to(end()); }

    public void addTimeListener(Consumer<Time> fn) {
        timeListeners.add(fn);
    }

    public void removeTimeListener(Consumer<Time> fn) {
        timeListeners.remove(fn);
    }

    private void fireTimeListeners(Time t) {
        // Times before the start are dropped; others are clamped to [start, end] and made absolute
        // before any listener sees them.
        if (t.greaterThanOrEq(start())) {
            Time clamped = t.max(start()).min(end()).absolute();
            for (Consumer<Time> l : timeListeners) l.accept(clamped);
        } else {
            System.out.println("M: DROP TIME "+t);
        }
    }

    public void addStateListener(Consumer<Boolean> fn) {
        stateListeners.add(fn);
    }

    public void removeStateListener(Consumer<Boolean> fn) {
        stateListeners.remove(fn);
    }

    private void fireStateListeners(boolean state) {
        for (Consumer<Boolean> l : stateListeners) l.accept(state);
    }

    public void addRateListener(Consumer<Double> fn) {
        rateListeners.add(fn);
    }

    public void removeRateListener(Consumer<Double> fn) {
        rateListeners.remove(fn);
    }

    private void fireRateListeners(double rate) {
        for (Consumer<Double> l : rateListeners) l.accept(rate);
    }

    /**
     * Hides each media, then lets the state handle closing; a transition to NotReady removes all
     * media and sets the pipeline to NULL.
     */
    public void close() {
        System.out.println("M: CLOSE");
        for (GstMedia m : media) m.hide();
        state.close();
    }

    /**
     * Global position: the max over all media of (media position + its offset − the sink's
     * ts-offset), or -1 with no media. Example: offset 2000, ts-offset 1500 after a seek to 500,
     * media at 0 gives 0 + 2000 − 1500 = 500.
     */
    private long pos() {
        long pos = -1;
        for (GstMedia m : media) {
            long offset = offsets.get(m).as(TimeUnit.NANOSECOND, Rounding.NEAREST);
            final long tsOffset = (long) m.sink().get("ts-offset");
            long mpos = m.pos();
            // A media position of -1 is only logged with a stack trace and still enters the max.
            if (mpos == -1) new RuntimeException("-1 pos").printStackTrace();
            pos = Math.max(pos, mpos + offset - tsOffset);
        }
        return pos;
    }

    /**
     * Immutable snapshot of where playback is; states replace it instead of changing fields.
     */
    private static class Segment {
        public final Time time;
        public final Interval range;
        public final double rate;
        public final boolean playing;

        public Segment(Time time, Interval range, double rate, boolean playing) {
            this.time = time;
            this.range = range;
            this.rate = rate;
            this.playing = playing;
        }

        @Override
        public String toString() {
            return "Segment{"+ time + " ("+range+") x"+rate+" "+(playing?"PLAYING":"PAUSED")+"}";
        }
    }

    private abstract class PlayerState {
        protected Segment segment;

        public PlayerState(Segment segment) {
            this.segment = segment;
        }

        public Segment segment() { return segment; }

        /**
         * Listeners are notified in this order: time, then rate, then the playing flag.
         */
        public void segment(Segment segment) {
            this.segment = segment;
            fireTimeListeners(segment.time);
            fireRateListeners(segment.rate);
            fireStateListeners(segment.playing);
        }

        /**
         * Ignored by default; only NotReady can preroll.
         */
        public void preroll() {
            // Invalid
        }
        /**
         * By default each action replaces this state through a blocking transition whose target
         * state does the pipeline work in its constructor.
         */
        public void play() { transition(this, () -> new Playing(segment())); }
        public void pause() { transition(this, () -> new Paused(segment())); }
        public void seek(Segment segment) { transition(this, () -> new Seeking(segment(), segment)); }
        public void close() { transition(this, NotReady::new); }
    }

    /**
     * Idle state with a zero-length segment at zero, rate 1, paused.
     */
    class NotReady extends PlayerState {
        public NotReady() {
            super(new Segment(TimeRange.ABSOLUTE.zero(), TimeRange.ABSOLUTE.zero().to(TimeRange.ABSOLUTE.zero()), 1, false));
            // Iterates over a copy because remove() changes the media list.
            for (GstMedia m : new ArrayList<>(media)) remove(m);
            gst.run(() -> pipeline.setState(State.NULL));
        }

        @Override
        public void preroll() {
            // Preroll requires a NULL pipeline, then becomes Paused over the whole interval at
            // rate 1.
            State state = gst.call(pipeline::getState);
            expect(state == State.NULL, "Preroll in invalid pipeline state " + state);
            System.out.println("M: PREROLLING STATE="+state);
            transition(this, () ->
                    new Paused(new Segment(start(), interval(), 1, false)));
        }

        @Override
        public void play() {
            // Invalid
        }

        @Override
        public void pause() {
            // Invalid
        }

        /**
         * Seeks are ignored until the player is prerolled.
         */
        @Override
        public void seek(Segment segment) {
        }

        @Override
        public void close() {
            // Nothing
        }

        @Override
        public String toString() {
            return "NotReady{}";
        }
    }

    /**
     * Brings the pipeline to PAUSED and publishes its position as the paused time.
     */
    class Paused extends PlayerState {
        public Paused(Segment segment) {
            super(segment);
            State state = gst.call(pipeline::getState);
            expect(state == State.PAUSED || state == State.PLAYING || state == State.NULL,
                    "Pause in invalid pipeline state " + state);
            System.out.println("M: PAUSING STATE=" + state);
            // From NULL the pause is only issued, while from PLAYING the constructor waits for the
            // bus to report the pipeline itself as PAUSED.
            if (state == State.NULL) {
                gst.run(pipeline::pause);
            } else if (playing()) {
                final CountDownLatch latch = new CountDownLatch(1);
                // The listener is connected before pause is issued so that the PAUSED message
                // can't be missed, and it disconnects itself after the first match.
                pipeline.getBus().connect(new Bus.STATE_CHANGED() {
                    @Override
                    public void stateChanged(GstObject source, State old, State current, State pending) {
                        if (source != pipeline) return;
                        if (current == State.PAUSED) {
                            pipeline.getBus().disconnect(this);
                            latch.countDown();
                        }
                    }
                });
                gst.call(pipeline::pause);
                // Waits at most 5 seconds; a timeout goes through error() and throws.
                await(latch);
            }
            state = gst.call(pipeline::getState);
            expect(state == State.PAUSED, "Post-pause in invalid pipeline state " + state);
            // Reset / propagate the final time
            Time time = TimeRange.ABSOLUTE.time(gst.call(GstMediaPlayer.this::pos), TimeUnit.NANOSECOND);
            // The range is kept and the current rate is reused; the flag is cleared because the
            // pipeline is now paused.
            segment(new Segment(time, segment.range, rate(), false));
        }

        @Override
        public void pause() { // Nothing to do
        }

        @Override
        public String toString() {
            return "Paused{}";
        }
    }

    /**
     * Keeps the pipeline PLAYING, polls the position and turns end-of-stream into a pause at the
     * range end.
     */
    class Playing extends PlayerState {
        private static final int POLL_RATE = 30;

        private final AtomicBoolean eos = new AtomicBoolean(false);
        private final Bus.EOS eosListener;
        /**
         * A Swing Timer, so each poll runs on the Event Dispatch Thread; listeners are notified
         * only when the position moved since the last segment.
         */
        private final Timer timer = new Timer(POLL_RATE, e -> {
            Time time = TimeRange.ABSOLUTE.time(gst.call(GstMediaPlayer.this::pos), TimeUnit.NANOSECOND);
            if (!time().equals(time)) {
                segment(new Segment(time, range(), rate(), playing()));
            }
        });

        public Playing(Segment segment) {
            super(segment);

            // On end of stream, pause and then seek to the end of the range, asynchronously
            eosListener = source -> {
                eos.set(true);
                cleanup();
                State state = pipeline.getState();
                expect(state == State.PLAYING, "Playing EOS in invalid state "+state);
                System.out.println("M: EOS STATE="+state);
                // The target starts at t1, the end of the range that was playing.
                Segment target = new Segment(range().t1, interval(), rate(), false);
                transitionAsync(this, () -> {
                   new Paused(segment());
                   return new Seeking(target, target);
                });
            };
            // Connected before play is issued so an EOS that arrives right away is still caught.
            bus.connect(eosListener);

            // Coming from a Seeking that was already playing, the pipeline stays PLAYING, so play
            // is not issued again and nothing is awaited.
            if (!playing()) {
                State state = gst.call(pipeline::getState);
                expect(state == State.PAUSED, "Play in invalid state " + state);
                System.out.println("M: PLAYING STATE=" + state);
                final CountDownLatch latch = new CountDownLatch(1);
                bus.connect(new Bus.STATE_CHANGED() {
                    @Override
                    public void stateChanged(GstObject source, State old, State current, State pending) {
                        if (source != pipeline) return;
                        if (current == State.PLAYING) {
                            bus.disconnect(this);
                            latch.countDown();
                        }
                    }
                });
                gst.call(pipeline::play);
                await(latch);
            }
            State state = gst.call(pipeline::getState);
            expect(state == State.PLAYING, "Post-Play in invalid state " + state);

            // If EOS already fired, the queued pause-and-seek owns what comes next, so no playing
            // segment is published and the timer stays off.
            if (!eos.get()) { // It might have already hit EOS
                segment(new Segment(time(), range(), rate(), true));
                timer.start();
            }
        }

        /**
         * Must run before leaving this state, or the timer and EOS handler would keep firing
         * against the next state.
         */
        private void cleanup() {
            timer.stop();
            bus.disconnect(eosListener);
        }

        @Override
        public void play() {
            // Invalid
        }

        @Override
        public void pause() {
            // After EOS a transition is already queued, so pause and seek are ignored to avoid a
            // second transition from this state.
            if (eos.get()) return;
            cleanup();
            super.pause();
        }

        @Override
        public void seek(Segment segment) {
            if (eos.get()) return;
            cleanup();
            // Reset / propagate the initial time
            Time time = TimeRange.ABSOLUTE.time(gst.call(GstMediaPlayer.this::pos), TimeUnit.NANOSECOND);
            // Publishes the position at the moment of the seek, so the new Seeking starts from
            // where playback was.
            segment(new Segment(time, range(), rate(), playing()));
            super.seek(segment);
        }

        @Override
        public void close() {
            cleanup();
            super.close();
        }

        @Override
        public String toString() {
            return "Playing{}";
        }
    }

    /**
     * Sends one seek per media sink and waits until all of them settle, then becomes Playing or
     * Paused according to the target.
     */
    class Seeking extends PlayerState {
        private Segment target;
        private final CountDownLatch latch;
        private final AtomicBoolean done = new AtomicBoolean(false);
        private final Bus.ASYNC_DONE doneListener;
        private final ArrayList<Bus.STATE_CHANGED> mediaListeners = new ArrayList<>();

        public Seeking(Segment segment, Segment target) {
            super(segment);

            this.target = target;
            State state = gst.call(pipeline::getState);
            expect(state == State.PAUSED || state == State.PLAYING,
                    "Seek in invalid pipeline state "+state);
            System.out.println("M: SEEKING STATE="+state);

            // Set the segment here so we get listeners before they can possibly fire
            segment(target);

            // Pipeline ASYNC_DONE won't fire, so we need a latch
            latch = new CountDownLatch(media.size());
            doneListener = new Bus.ASYNC_DONE() {
                @Override
                public void asyncDone(GstObject source) {
                    // Goes on only once every sink has counted down; compareAndSet lets just one
                    // of the bus message, the override call and cleanup() win.
                    if (latch.getCount() != 0 || !done.compareAndSet(false, true)) return;
                    System.out.println("M: SEEKING ASYNC_DONE LATCH="+latch.getCount());
                    bus.disconnect(this);
                    // The target field is read when the seek finishes, so play() or pause() calls
                    // made during the seek decide the next state.
                    transitionAsync(Seeking.this, () -> Seeking.this.target.playing
                        ? new Playing(target)
                        : new Paused(target));
                }
            };
            bus.connect(doneListener);

            // The seek start is not allowed before the timeline start; the stop is the end of the
            // target range.
            long pos0 = target.time.absolute().max(start()).value();
            long pos1 = target.range.t1.absolute().value();
            System.out.println("M: SEEKING POS "+pos0 + " -> "+pos1);
            for (GstMedia m : media) {
                Element sink = m.sink();
                // Each sink counts down once when it reports no pending state, then disconnects
                // itself; the last one calls asyncDone directly if playing, and its null source is
                // not used there.
                Bus.STATE_CHANGED listener = new Bus.STATE_CHANGED() {
                    @Override
                    public void stateChanged(GstObject source, State old, State current, State pending) {
                        if (source != sink) return;
                        if (pending == State.VOID_PENDING) {
                            pipeline.getBus().disconnect(this);
                            latch.countDown();
                            System.out.println("M: SEEK COUNTDOWN "+m.uri()+" IN "+current+" -> "+pending);
                            if (latch.getCount() == 0 && playing()) {
                                System.out.println("M: ASYNC_DONE OVERRIDE");
                                doneListener.asyncDone(null);
                            }
                        }
                    }
                };
                mediaListeners.add(listener);
                bus.connect(listener);

                // Need to clamp range
                final TimeRange range = m.range();
                final Duration duration = m.duration();
                final long offset = offsets.get(m).absolute();
                final Duration end = duration;
                final Duration pad = duration.subtract(new Duration(1, range.unit()));
                System.out.println("M: CLAMP " + m.uri());
                System.out.println("M: CLAMP " + duration + " (" + duration.absolute() + ") (+"+offset+")");
                System.out.println("M: CLAMP END " + end + " (" + end.absolute() + ")");
                System.out.println("M: CLAMP PAD " + pad + " (" + pad.absolute() + ")");
                // Global positions become media-local by subtracting the offset. Example: offset
                // 2000, length 10000, pad 9999, seek 500 → 20000 gives t0 = −1500, so ofs = 1500
                // and t0 = 0, and t1 = 18000 ≥ 9999, so t1 = 10000.
                long t0 = pos0 - offset;
                long t1 = pos1 - offset;
                final long ofs;
                if (t0 < 0) {
                    ofs = Math.abs(t0);
                } else ofs = 0;
                // A stop at or past the last unit is extended to the full length, so the media
                // plays to its real end.
                if (t1 >= pad.absolute()) t1 = end.absolute();
                // Both bounds are kept inside the media: start within [0, pad], stop within [0,
                // end].
                t0 = Math.max(0, Math.min(pad.absolute(), t0));
                t1 = Math.max(0, Math.min(end.absolute(), t1));

                // FLUSH drops queued data, ACCURATE asks for the exact position, and the target
                // rate is applied in the same event.
                EnumSet<SeekFlags> flags = EnumSet.of(SeekFlags.FLUSH, SeekFlags.ACCURATE, SeekFlags.TRICKMODE);
                SeekEvent event = new SeekEvent(
                        target.rate,
                        Format.TIME,
                        flags,
                        SeekType.SET, t0,
                        SeekType.SET, t1);

                System.out.println("M: SEEKING MEDIA " + m.uri() + ": " + event.getStart() + " -> " + event.getStop()
                        + " (+" + ofs + ")");
                // ts-offset and the seek go in one task, so a media that starts later on the
                // timeline is delayed by ofs from this seek on.
                gst.run(() -> {
                    sink.set("ts-offset", ofs);
                    sink.sendEvent(event);
                });
            }
        }

        /**
         * Marking done makes any late ASYNC_DONE return early; each per-sink listener is
         * disconnected as well.
         */
        private void cleanup() {
            if (done.compareAndSet(false, true))
                pipeline.getBus().disconnect(doneListener);
            mediaListeners.forEach(bus::disconnect);
        }

        /**
         * During a seek, play and pause only change what the state will be once the seek
         * completes.
         */
        @Override
        public void play() {
            target = new Segment(target.time, target.range, target.rate, true);
        }

        @Override
        public void pause() {
            target = new Segment(target.time, target.range, target.rate, false);
        }

        @Override
        public void seek(Segment segment) {
            // Once done is set, the next transition is already queued, so further seeks and closes
            // are ignored.
            if (done.get()) return;
            cleanup();
            // Starts a fresh Seeking from the published target segment after dropping this one's
            // listeners.
            transition(this, () -> new Seeking(segment(), segment));
        }

        @Override
        public void close() {
            if (done.get()) return;
            cleanup();
            transition(this, NotReady::new);
        }

        @Override
        public String toString() {
            return "Seeking{"+target+"}";
        }
    }

    /**
     * Dumps the failure, the stacks of threads whose names contain the two executor names, and the
     * current segment and state.
     */
    private void trace(Throwable e) {
        String DIVIDER = "====================================================================================";
        System.err.println(DIVIDER);
        e.printStackTrace();
        System.err.println(DIVIDER);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().contains("gstreamer service thread")) {
                System.err.println("THREAD: "+t.getName());
                for (StackTraceElement el : t.getStackTrace()) {
                    System.err.println("    at "+ el);
                }
                System.out.println(DIVIDER);
            }
            if (t.getName().contains("media player")) {
                System.err.println("THREAD: "+t.getName());
                for (StackTraceElement el : t.getStackTrace()) {
                    System.err.println("    at "+ el);
                }
                System.out.println(DIVIDER);
            }
        }
        System.out.println("PLAYER SEGMENT: " + state.segment());
        System.out.println("PLAYER STATE: " + state);
        System.err.println(DIVIDER);
    }

    private volatile boolean errored = false;
    /**
     * Logs, shows a modal dialog only the first time, and returns an exception for the caller to
     * throw.
     */
    private RuntimeException error(Throwable e) {
        System.err.println("M: CRITICAL ERROR");
        trace(e);
        if (!errored) {
            JOptionPane.showMessageDialog(null,
                    "Media player encountered an internal error!\n\nPlease send SignStreamOut.txt to the developers and restart SignStream.",
                    "Critical Media Player Error",
                    JOptionPane.ERROR_MESSAGE);
            errored = true;
        }
        return new RuntimeException("GStreamer Error");
    }

    protected void expect(boolean condition, String message) {
        if (!condition)
            throw error(new AssertionError(message));
    }

    /**
     * Waits at most 5 seconds; both a timeout and an interruption end in error().
     */
    private void await(CountDownLatch latch) {
        try {
            expect(latch.await(5, java.util.concurrent.TimeUnit.SECONDS),
                    "Timed out waiting for latch!");
        } catch (InterruptedException e) {
            throw error(e);
        }
    }

    /**
     * Any failure, including a timeout or an exception thrown by the task, is wrapped through
     * error().
     */
    private <V> V await(Future<V> future) {
        try {
            return future.get(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw error(e);
        }
    }

    private volatile boolean transitioning = false;

    /**
     * Runs on exec: fails if a transition is already running, or if curr is the state the last
     * transition replaced. The new state's constructor runs inside fn.call, and state changes only
     * after it returns.
     */
    private Future<Void> transitionAsync(PlayerState curr, Callable<PlayerState> fn) {
        return exec.runAsync(() -> {
            expect(!transitioning, "Nested transitions!");
            expect(curr != prevState, "Double transition!");
            try {
                System.out.println("M: BEGIN TRANSITION "+state.segment());
                System.out.println("M: BEGIN TRANSITION in "+ state);
                transitioning = true;
                prevState = state;
                state = fn.call();
                transitioning = false;
                System.out.println("M: END TRANSITION in "+ state);
                System.out.println("M: END TRANSITION "+state.segment());
            } catch (Exception e) {
                System.out.println("M: TRANSITION FAILED in "+ state);
                throw error(e);
            }
        });
    }

    /**
     * Blocks the caller until the queued transition finishes, or fails after 5 seconds.
     */
    private void transition(PlayerState curr, Callable<PlayerState> fn) {
        await(transitionAsync(curr, fn));
    }
}
