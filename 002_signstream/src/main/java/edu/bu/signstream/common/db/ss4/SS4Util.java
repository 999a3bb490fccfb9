/*
 * Converts time ranges, time units, videos, audio, graphs, panels and view modes between in-memory
 * objects and DOM elements. Scalar fields become string attributes and collections become
 * container elements. Attribute and tag names are built with prefixAttr and prefixTag, so a
 * reference to another entity becomes an attribute such as TIMERANGE_ID, and a list of references
 * becomes a container such as PANEL-REFS holding REF children. Ordered lists carry an ORDER
 * attribute, numbered from 1 by the write*Ordered methods and sorted back by the matching readers.
 * References are resolved through an SS3Database or SS3CodingScheme, so the units and ranges they
 * name must already be in that lookup for a read to succeed. Most readers come in pairs: an Opt
 * form returning Optional, and a plain form that throws NoSuchElementException when that Optional
 * is empty.
 */
package edu.bu.signstream.common.db.ss4;

import edu.bu.signstream.common.graph.Graph;
import edu.bu.signstream.common.util.Pair;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.Panel;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.ViewMode;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.media.Audio;
import edu.bu.signstream.media.AudioInfo;
import edu.bu.signstream.media.Video;
import edu.bu.signstream.media.VideoInfo;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds no state beyond the tag constants, so its static methods can be called in any order; the
 * attribute and list writers change the element they are given and return that same element for
 * chaining.
 */
public class SS4Util {

    // Tag names for nested entities
    public static final String TIMERANGE_LIST_TAG = "TIMERANGES";
    /**
     * Each entity kind has a list tag for its container and an item tag for its members; item tags
     * also shape reference names, e.g. TIMERANGE_TAG gives the attribute TIMERANGE_ID and the ref
     * container TIMERANGE-REFS.
     */
    public static final String TIMERANGE_TAG = "TIMERANGE";
    public static final String TIMEUNIT_LIST_TAG = "TIMEUNITS";
    public static final String TIMEUNIT_TAG = "TIMEUNIT";
    public static final String VIDEO_LIST_TAG = "VIDEOS";
    public static final String VIDEO_TAG = "VIDEO";
    public static final String AUDIO_LIST_TAG = "AUDIOS";
    public static final String AUDIO_TAG = "AUDIO";
    public static final String GRAPH_LIST_TAG = "GRAPHS";
    public static final String GRAPH_TAG = "GRAPH";
    public static final String PANEL_LIST_TAG = "PANELS";
    public static final String PANEL_TAG = "PANEL";
    public static final String VIEW_MODE_LIST_TAG = "VIEW-MODES";
    public static final String VIEW_MODE_TAG = "VIEW-MODE";

    /**
     * Puts pre in front of attr with an underscore, and returns attr unchanged when pre is empty;
     * nesting is how reference names are formed, e.g. prefixAttr("ID", prefixAttr("TIMERANGE",
     * "START")) gives START_TIMERANGE_ID.
     */
    public static String prefixAttr(String attr, String pre) {
        return !"".equals(pre) ? pre + "_" + attr : attr;
    }

    /**
     * Same scheme for element names but joined with a hyphen, so prefixTag(prefixTag("REFS",
     * "PANEL"), "") is PANEL-REFS and a prefix P gives P-PANEL-REFS.
     */
    public static String prefixTag(String tag, String pre) {
        return !"".equals(pre) ? pre + "-" + tag : tag;
    }

    public static boolean has(Element el, String attr) {
        return el.hasAttribute(attr);
    }

    /**
     * Tests the exact attribute name writeRef would set for the same prefix and tag, e.g. prefix
     * START with tag TIMERANGE checks START_TIMERANGE_ID.
     */
    public static boolean hasRef(Element el, String prefix, String tag) {
        return has(el, prefixAttr("ID", prefixAttr(tag, prefix)));
    }

    public static boolean hasRef(Element el, String tag) {
        return hasRef(el, "", tag);
    }

    public static Element write(Element el, String attr, String value) {
        el.setAttribute(attr, value);
        return el;
    }

    public static Element writeLong(Element el, String attr, long value) {
        return write(el, attr, Long.toString(value));
    }

    /**
     * Double.toString output parses back to the same double, so a value written here reads back
     * unchanged through readDouble.
     */
    public static Element writeDouble(Element el, String attr, double value) {
        return write(el, attr, Double.toString(value));
    }

    public static Optional<String> readOpt(Element el, String attr) {
        return Optional.ofNullable(el.getAttribute(attr));
    }

    /**
     * orElseThrow() with no argument throws NoSuchElementException when readOpt is empty; the
     * other plain readers wrap their Opt forms the same way.
     */
    public static String read(Element el, String attr) {
        return SS4Util.readOpt(el, attr).orElseThrow();
    }

    /**
     * Text that Long.parseLong rejects, such as "12.5" or a number beyond long range, becomes an
     * empty Optional instead of an exception, which lets callers such as readChildrenOrdered fall
     * back to a default.
     */
    public static Optional<Long> readLongOpt(Element el, String attr) {
        return SS4Util.readOpt(el, attr).flatMap(s -> {
            try {
                return Optional.of(Long.parseLong(s));
            } catch (NumberFormatException e) {
               return Optional.empty();
            }
        });
    }

    public static long readLong(Element el, String attr) {
        return SS4Util.readLongOpt(el, attr).orElseThrow();
    }

    /**
     * Double.parseDouble accepts forms like "1e3" and trims surrounding whitespace; any text it
     * rejects becomes empty.
     */
    public static Optional<Double> readDoubleOpt(Element el, String attr) {
        return SS4Util.readOpt(el, attr).flatMap(s -> {
            try {
                return Optional.of(Double.parseDouble(s));
            } catch (NumberFormatException e) {
               return Optional.empty();
            }
        });
    }

    public static double readDouble(Element el, String attr) {
        return SS4Util.readDoubleOpt(el, attr).orElseThrow();
    }

    /**
     * Integer.parseInt rejects values outside int range, so "3000000000" gives empty here even
     * though readLongOpt would accept it.
     */
    public static Optional<Integer> readIntegerOpt(Element el, String attr) {
        return SS4Util.readOpt(el, attr).flatMap(s -> {
            try {
                return Optional.of(Integer.parseInt(s));
            } catch (NumberFormatException e) {
               return Optional.empty();
            }
        });
    }

    public static double readInteger(Element el, String attr) {
        return SS4Util.readIntegerOpt(el, attr).orElseThrow();
    }

    /**
     * Searches the whole document at any depth and returns the first match in document order;
     * item(0) is null when nothing matches, which ofNullable turns into empty.
     */
    public static Optional<Element> readElOpt(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return Optional.ofNullable((Element) nodes.item(0));
    }

    /**
     * getElementsByTagName returns descendants at every depth, so the filter keeps only nodes
     * whose parent is el itself; a same-named element nested inside one of el's children is
     * skipped.
     */
    public static Optional<Element> readChildOpt(Element el, String tag) {
        NodeList descendants = el.getElementsByTagName(tag);
        ArrayList<Element> children = IntStream.range(0, descendants.getLength())
            .filter(i -> descendants.item(i).getParentNode() != null
                && descendants.item(i).getParentNode().equals(el))
            .mapToObj(i -> (Element) descendants.item(i))
            .collect(Collectors.toCollection(ArrayList::new));
        // The first direct child in document order wins and later same-named children are ignored.
        return children.size() > 0 ? Optional.ofNullable(children.get(0)) : Optional.empty();
    }

    public static Element readChild(Element el, String tag) {
        return SS4Util.readChildOpt(el, tag).orElseThrow();
    }

    /**
     * Uses the same direct-child filter as readChildOpt but stays lazy; the NodeList is live, so
     * the stream reflects the tree as it is when the stream is consumed, not when this method
     * returns.
     */
    public static Stream<Element> readChildren(Element el, String tag) {
        NodeList descendants = el.getElementsByTagName(tag);
        return IntStream.range(0, descendants.getLength())
            .filter(i -> descendants.item(i).getParentNode() != null
                && descendants.item(i).getParentNode().equals(el))
            .mapToObj(i -> (Element) descendants.item(i));
    }

    /**
     * Sorts by the numeric ORDER attribute; children without a parseable ORDER get Long.MAX_VALUE
     * and go last, and because sorted is stable on this ordered stream, ties keep document order.
     * E.g. ORDER 2, none, 1 reads back as 1, 2, none.
     */
    public static Stream<Element> readChildrenOrdered(Element el, String tag) {
        return SS4Util.readChildren(el, tag)
            .sorted(Comparator.comparing(e -> SS4Util.readLongOpt(e, "ORDER")
                .orElse(Long.MAX_VALUE)));
    }

    /**
     * The container is created from el's own document, since DOM refuses to append nodes owned by
     * another document; appendChild moves a child that already has a parent out of its old place.
     */
    public static Element writeChildList(Element el, String tag, Stream<Element> children) {
        Element container = el.getOwnerDocument().createElement(tag);
        children.forEach(container::appendChild);
        el.appendChild(container);
        return el;
    }

    /**
     * Stamps ORDER 1, 2, 3 and so on onto the children in stream encounter order before attaching
     * each one, replacing any ORDER already present; readChildrenOrdered relies on these numbers
     * to rebuild the sequence.
     */
    public static Element writeChildListOrdered(Element el, String tag, Stream<Element> children) {
        Element container = el.getOwnerDocument().createElement(tag);
        // AtomicLong acts as a mutable counter the lambda can capture, since a plain local long
        // would have to be effectively final.
        AtomicLong counter = new AtomicLong(1);
        children.forEach(c -> {
            SS4Util.writeLong(c, "ORDER", counter.getAndIncrement());
            container.appendChild(c);
        });
        el.appendChild(container);
        return el;
    }

    /**
     * Empty only when el has no direct child named tag; a container that exists but holds no
     * childTag elements yields a present, empty stream.
     */
    public static Optional<Stream<Element>> readChildListOpt(Element el, String tag, String childTag) {
        Optional<Element> container = SS4Util.readChildOpt(el, tag);
        return container.map(c -> SS4Util.readChildren(c, childTag));
    }

    public static Optional<Stream<Element>> readChildListOrderedOpt(Element el, String tag, String childTag) {
        Optional<Element> container = SS4Util.readChildOpt(el, tag);
        return container.map(c -> SS4Util.readChildrenOrdered(c, childTag));
    }

    public static Stream<Element> readChildList(Element el, String tag, String childTag) {
        return SS4Util.readChildListOpt(el, tag, childTag).orElseThrow();
    }

    public static Stream<Element> readChildListOrdered(Element el, String tag, String childTag) {
        return SS4Util.readChildListOrderedOpt(el, tag, childTag).orElseThrow();
    }

    /**
     * Builds the attribute name as prefix_tag_ID, or tag_ID without a prefix, e.g. writeRef(el,
     * "TIME", "TIMERANGE", "r1") sets TIME_TIMERANGE_ID="r1".
     */
    public static Element writeRef(Element el, String prefix, String tag, String id) {
        return SS4Util.write(el, prefixAttr("ID", prefixAttr(tag, prefix)), id);
    }

    public static Element writeRef(Element el, String tag, String id) {
        return SS4Util.writeRef(el, "", tag, id);
    }

    /**
     * Reads the same attribute name that writeRef builds, so prefix and tag must match the ones
     * used when writing.
     */
    public static Optional<String> readRefOpt(Element el, String prefix, String tag) {
        return SS4Util.readOpt(el, prefixAttr("ID", prefixAttr(tag, prefix)));
    }

    public static Optional<String> readRefOpt(Element el, String tag) {
        return SS4Util.readRefOpt(el, "", tag);
    }

    public static String readRef(Element el, String prefix, String tag) {
        return SS4Util.readRefOpt(el, prefix, tag).orElseThrow();
    }

    public static String readRef(Element el, String tag) {
        return SS4Util.readRefOpt(el, tag).orElseThrow();
    }

    /**
     * Each id becomes its own REF element inside one container named tag-REFS, or prefix-tag-REFS
     * with a prefix; the prefix is not applied inside REF, e.g. ids a, b under PANEL give
     * PANEL-REFS holding REF PANEL_ID="a" and REF PANEL_ID="b".
     */
    public static Element writeRefs(Element el, String prefix, String tag, Stream<String> ids) {
        Document doc = el.getOwnerDocument();
        Element container = doc.createElement(prefixTag(prefixTag("REFS", tag), prefix));
        ids.forEach(id -> {
            Element ref = doc.createElement("REF");
            SS4Util.writeRef(ref, tag, id);
            container.appendChild(ref);
        });
        el.appendChild(container);
        return el;
    }

    public static Element writeRefs(Element el, String tag, Stream<String> ids) {
        return SS4Util.writeRefs(el, "", tag, ids);
    }

    /**
     * Works like writeRefs but numbers each REF from 1 in stream order, so readRefsOrdered sorts
     * by ORDER rather than by position in the document.
     */
    public static Element writeRefsOrdered(Element el, String prefix, String tag, Stream<String> ids) {
        Document doc = el.getOwnerDocument();
        Element container = doc.createElement(prefixTag(prefixTag("REFS", tag), prefix));
        AtomicLong counter = new AtomicLong(1);
        ids.forEach(id -> {
            Element ref = doc.createElement("REF");
            SS4Util.writeRef(ref, tag, id);
            SS4Util.writeLong(ref, "ORDER", counter.getAndIncrement());
            container.appendChild(ref);
        });
        el.appendChild(container);
        return el;
    }

    public static Element writeRefsOrdered(Element el, String tag, Stream<String> ids) {
        return SS4Util.writeRefsOrdered(el, "", tag, ids);
    }

    /**
     * Empty only when the container is missing; readRef runs lazily, so NoSuchElementException
     * surfaces during stream consumption, at the first REF whose id cannot be read.
     */
    public static Optional<Stream<String>> readRefsOpt(Element el, String prefix, String tag) {
        Element container = SS4Util.readChildOpt(el, prefixTag(prefixTag("REFS", tag), prefix)).orElse(null);
        if (container == null) {
            return Optional.empty();
        }
        return Optional.of(SS4Util.readChildren(container, "REF")
            .map(ref -> SS4Util.readRef(ref, tag)));
    }

    public static Optional<Stream<String>> readRefsOpt(Element el, String tag) {
        return SS4Util.readRefsOpt(el, "", tag);
    }

    public static Stream<String> readRefs(Element el, String prefix, String tag) {
        return SS4Util.readRefsOpt(el, prefix, tag).orElseThrow();
    }

    public static Stream<String> readRefs(Element el, String tag) {
        return SS4Util.readRefs(el, "", tag);
    }

    /**
     * Pairs each REF id with its ORDER, using Long.MAX_VALUE when ORDER is missing or unparseable,
     * sorts by that number and then keeps only the ids; e.g. (a, 3), (b, 1), (c, none) reads as b,
     * a, c.
     */
    public static Optional<Stream<String>> readRefsOrderedOpt(Element el, String prefix, String tag) {
        Element container = SS4Util.readChildOpt(el, prefixTag(prefixTag("REFS", tag), prefix)).orElse(null);
        if (container == null) {
            return Optional.empty();
        }
        return Optional.of(SS4Util.readChildren(container, "REF")
            .map(ref -> {
                String id = SS4Util.readRef(ref, tag);
                Long order = SS4Util.readLongOpt(ref, "ORDER").orElse(Long.MAX_VALUE);
                return Pair.of(id, order);
            })
            .sorted(Comparator.comparing(p -> p.second))
            .map(p -> p.first));
    }

    public static Optional<Stream<String>> readRefsOrderedOpt(Element el, String tag) {
        return SS4Util.readRefsOrderedOpt(el, "", tag);
    }

    public static Stream<String> readRefsOrdered(Element el, String prefix, String tag) {
        return SS4Util.readRefsOrderedOpt(el, prefix, tag).orElseThrow();
    }

    public static Stream<String> readRefsOrdered(Element el, String tag) {
        return SS4Util.readRefsOrdered(el, "", tag);
    }

    /**
     * A Time is stored as two attributes: the value under attr and the owning range's id under
     * attr_TIMERANGE_ID, e.g. value 250 in range r1 with attr TIME gives TIME="250" and
     * TIME_TIMERANGE_ID="r1".
     */
    public static Element writeTime(Element el, String attr, Time t) {
        SS4Util.writeRef(el, attr, TIMERANGE_TAG, t.range().id());
        SS4Util.writeLong(el, attr, t.value());
        return el;
    }

    public static Element writeTime(Element el, Time t) {
        return SS4Util.writeTime(el, "TIME", t);
    }

    /**
     * Uses the same pairing as writeTime, but the companion attribute holds a TimeUnit id, e.g.
     * DURATION="40" with DURATION_TIMEUNIT_ID="u1".
     */
    public static Element writeDuration(Element el, String attr, Duration d) {
        SS4Util.writeRef(el, attr, TIMEUNIT_TAG, d.unit().id());
        SS4Util.writeLong(el, attr, d.value());
        return el;
    }

    public static Element writeDuration(Element el, Duration d) {
        return SS4Util.writeDuration(el, "DURATION", d);
    }

    /**
     * Writes the endpoints as two separate times named START and END, prefixed when attr is
     * non-empty, e.g. attr SPAN gives SPAN_START, SPAN_START_TIMERANGE_ID, SPAN_END and
     * SPAN_END_TIMERANGE_ID.
     */
    public static Element writeInterval(Element el, String attr, Interval i) {
        SS4Util.writeTime(el, prefixAttr("START", attr), i.t0);
        SS4Util.writeTime(el, prefixAttr("END", attr), i.t1);
        return el;
    }

    public static Element writeInterval(Element el, Interval i) {
        return SS4Util.writeInterval(el, "", i);
    }

    /**
     * Needs both halves written by writeTime: the range id must resolve in db, where a null lookup
     * counts as missing, and the value must parse as a long. If either is absent the result is
     * empty, never a partial Time.
     */
    public static Optional<Time> readTimeOpt(SS3Database db, Element el, String attr) {
        TimeRange range = SS4Util.readRefOpt(el, attr, TIMERANGE_TAG)
            .flatMap(r -> Optional.ofNullable(db.getTimeRange(r)))
            .orElse(null);
        Long value = SS4Util.readLongOpt(el, attr).orElse(null);
        if (range != null && value != null) {
            return Optional.of(range.time(value, range.unit()));
        }
        return Optional.empty();
    }

    public static Optional<Time> readTimeOpt(SS3Database db, Element el) {
        return SS4Util.readTimeOpt(db, el, "TIME");
    }

    public static Time readTime(SS3Database db, Element el, String attr) {
        return SS4Util.readTimeOpt(db, el, attr).orElseThrow();
    }

    public static Time readTime(SS3Database db, Element el) {
        return SS4Util.readTimeOpt(db, el).orElseThrow();
    }

    /**
     * map(db::getTimeUnit) yields empty when the lookup returns null, so an unknown unit id and a
     * missing or unparseable value both end in an empty result.
     */
    public static Optional<Duration> readDurationOpt(SS3Database db, Element el, String attr) {
        TimeUnit unit = SS4Util.readRefOpt(el, attr, TIMEUNIT_TAG)
            .map(db::getTimeUnit)
            .orElse(null);
        Long value = SS4Util.readLongOpt(el, attr).orElse(null);
        if (unit != null && value != null) {
            return Optional.of(new Duration(value, unit));
        }
        return Optional.empty();
    }

    public static Optional<Duration> readDurationOpt(SS3Database db, Element el) {
        return SS4Util.readDurationOpt(db, el, "DURATION");
    }

    public static Duration readDuration(SS3Database db, Element el, String attr) {
        return SS4Util.readDurationOpt(db, el, attr).orElseThrow();
    }

    public static Duration readDuration(SS3Database db, Element el) {
        return SS4Util.readDurationOpt(db, el).orElseThrow();
    }

    /**
     * Each endpoint carries its own range reference and is resolved separately; if either one
     * fails, no Interval is built.
     */
    public static Optional<Interval> readIntervalOpt(SS3Database db, Element el, String attr) {
        Time start = SS4Util.readTimeOpt(db, el, prefixAttr("START", attr)).orElse(null);
        Time end = SS4Util.readTimeOpt(db, el, prefixAttr("END", attr)).orElse(null);
        if (start != null && end != null) {
            return Optional.of(start.to(end));
        }
        return Optional.empty();
    }

    public static Optional<Interval> readIntervalOpt(SS3Database db, Element el) {
        return SS4Util.readIntervalOpt(db, el, "");
    }

    public static Interval readInterval(SS3Database db, Element el, String attr) {
        return SS4Util.readIntervalOpt(db, el, attr).orElseThrow();
    }

    public static Interval readInterval(SS3Database db, Element el) {
        return SS4Util.readIntervalOpt(db, el).orElseThrow();
    }

    /**
     * The unit is stored as TIMEUNIT_ID, and OFFSET and DURATION are each stored as a value plus a
     * unit reference; PARENT is written only when the range has a parent.
     */
    public static Element createTimeRangeEl(Document doc, TimeRange range) {
        Element el = doc.createElement(TIMERANGE_TAG);
        SS4Util.write(el, "ID", range.id());
        SS4Util.write(el, "NAME", range.name());
        if (range.parent() != null) {
            SS4Util.write(el, "PARENT", range.parent().name());
        }
        SS4Util.writeRef(el, TIMEUNIT_TAG, range.unit().id());
        SS4Util.writeDuration(el, "OFFSET", range.offset());
        SS4Util.writeDuration(el, "DURATION", range.duration());
        SS4Util.writeLong(el, "STEP", range.step());
        return el;
    }

    public static TimeRange readTimeRangeEl(SS3Database db, Element el) {
        String id = SS4Util.read(el, "ID");
        String name = SS4Util.read(el, "NAME");
        Optional<TimeRange> parent = SS4Util.readRefOpt(el, "PARENT", TIMERANGE_TAG)
            .map(db::getTimeRange);
        // An unresolved unit id gives null from db, which orElseThrow turns into
        // NoSuchElementException.
        TimeUnit unit = Optional.ofNullable(db.getTimeUnit(SS4Util.readRef(el, TIMEUNIT_TAG)))
            .orElseThrow();
        // OFFSET is read only when a parent reference is present and resolves in db; otherwise the
        // offset is Duration.ZERO and any stored OFFSET is ignored. The units named by OFFSET and
        // DURATION must already be in db, or readDuration throws.
        Duration offset = parent.map(p -> SS4Util.readDuration(db, el, "OFFSET"))
            .orElse(Duration.ZERO);
        Duration duration = SS4Util.readDuration(db, el, "DURATION");
        long step = SS4Util.readLong(el, "STEP");
        return TimeRange.ABSOLUTE.subrange(id, name, unit, offset, duration, step);
    }

    /**
     * The TYPE text written here must match a TimeUnit.Type constant name for readTimeUnitEl to
     * accept it.
     */
    public static Element createTimeUnitEl(Document doc, TimeUnit unit) {
        Element el = doc.createElement(TIMEUNIT_TAG);
        SS4Util.write(el, "ID", unit.id());
        SS4Util.write(el, "NAME", unit.name());
        SS4Util.write(el, "SUFFIX", unit.suffix());
        SS4Util.write(el, "TYPE", unit.type().toString());
        SS4Util.writeDouble(el, "BASE", unit.base());
        return el;
    }

    /**
     * TYPE must be exactly the name of a TimeUnit.Type constant, or valueOf throws
     * IllegalArgumentException; a BASE that does not parse makes readDouble throw
     * NoSuchElementException.
     */
    public static TimeUnit readTimeUnitEl(Element el) {
        String id = SS4Util.read(el, "ID");
        String name = SS4Util.read(el, "NAME");
        String suffix = SS4Util.read(el, "SUFFIX");
        TimeUnit.Type type = TimeUnit.Type.valueOf(SS4Util.read(el, "TYPE"));
        double base = SS4Util.readDouble(el, "BASE");
        return new TimeUnit(id, name, suffix, type, base);
    }

    /**
     * Writes no ORDER attribute; in this class only writeChildListOrdered stamps one, and
     * readVideoEl needs it.
     */
    public static Element writeVideoEl(Document doc, Video video) {
        Element el = doc.createElement(VIDEO_TAG);
        SS4Util.write(el, "URI", video.uri().toString());
        SS4Util.writeRef(el, TIMERANGE_TAG, video.range().id());
        SS4Util.writeDuration(el, "DURATION", video.duration());
        SS4Util.writeLong(el, "WIDTH", video.width());
        SS4Util.writeLong(el, "HEIGHT", video.height());
        SS4Util.writeDouble(el, "FRAMERATE", video.framerate());
        return el;
    }

    /**
     * URI.create throws IllegalArgumentException on malformed URI text, and Integer.parseInt
     * throws NumberFormatException when ORDER is not an int.
     */
    public static VideoInfo readVideoEl(SS3Database db, Element el) {
        URI uri = URI.create(SS4Util.read(el, "URI"));
        String orderStr = SS4Util.read(el, "ORDER");
        int order = Integer.parseInt(orderStr);
        TimeRange range = db.getTimeRange(SS4Util.readRef(el, TIMERANGE_TAG));
        Duration duration = SS4Util.readDuration(db, el, "DURATION");
        // WIDTH and HEIGHT are read as long and cast to int, so values beyond int range keep only
        // their low 32 bits.
        int width = (int) SS4Util.readLong(el, "WIDTH");
        int height = (int) SS4Util.readLong(el, "HEIGHT");
        double framerate = SS4Util.readDouble(el, "FRAMERATE");
        return new VideoInfo(uri, order, duration, range, width, height, framerate);
    }

    /**
     * As with videos, no ORDER is written here; the ordered list writer adds it.
     */
    public static Element writeAudioEl(Document doc, Audio audio) {
        Element el = doc.createElement(AUDIO_TAG);
        SS4Util.write(el, "URI", audio.uri().toString());
        SS4Util.writeRef(el, TIMERANGE_TAG, audio.range().id());
        SS4Util.writeDuration(el, "DURATION", audio.duration());
        SS4Util.writeLong(el, "RATE", audio.rate());
        return el;
    }

    /**
     * ORDER must parse as an int, and RATE is narrowed from long to int by a cast.
     */
    public static AudioInfo readAudioEl(SS3Database db, Element el) {
        URI uri = URI.create(SS4Util.read(el, "URI"));
        String orderStr = SS4Util.read(el, "ORDER");
        int order = Integer.parseInt(orderStr);
        TimeRange range = db.getTimeRange(SS4Util.readRef(el, TIMERANGE_TAG));
        Duration duration = SS4Util.readDuration(db, el, "DURATION");
        int rate = (int) SS4Util.readLong(el, "RATE");
        return new AudioInfo(uri, order, range, duration, rate);
    }

    public static Element writeGraphEl(Document doc, Graph graph) {
        Element el = doc.createElement(GRAPH_TAG);
        SS4Util.write(el, "ID", graph.id());
        SS4Util.write(el, "URI", graph.uri().toString());
        SS4Util.write(el, "NAME", graph.name());
        SS4Util.writeRef(el, TIMERANGE_TAG, graph.range().id());
        return el;
    }

    /**
     * URI.create throws IllegalArgumentException on invalid URI text; the range id is looked up in
     * db and the result is passed on as returned.
     */
    public static Graph readGraphEl(SS3Database db, Element el) {
        String id = SS4Util.read(el, "ID");
        String name = SS4Util.read(el, "NAME");
        URI uri = URI.create(SS4Util.read(el, "URI"));
        TimeRange range = db.getTimeRange(SS4Util.readRef(el, TIMERANGE_TAG));
        return new Graph(id, name, uri, range);
    }

    /**
     * Panels carry only ID and LABEL; view modes point at them by id.
     */
    public static Panel readPanelEl(Element el) {
        String id = SS4Util.read(el, "ID");
        String label = SS4Util.read(el, "LABEL");
        return new Panel(id, label);
    }

    /**
     * Panel ids come from a PANEL-REFS container whose REF children carry PANEL_ID and are sorted
     * by ORDER, and each id is resolved through schema.panel; collecting into a Set keeps panels
     * that are equal under Panel.equals only once.
     */
    public static ViewMode readViewModeEl(SS3CodingScheme schema, Element el) {
        String id = SS4Util.read(el, "ID");
        String label = SS4Util.read(el, "LABEL");
        Set<Panel> panels = SS4Util.readRefsOrdered(el, PANEL_TAG)
            .map(schema::panel)
            .collect(Collectors.toSet());
        return new ViewMode(id, label, panels);
    }


    /**
     * Looks only at the first child node: a text node, a CDATA section or any other CharacterData
     * gives its data, while no child, or an element first, gives "". Text split across several
     * nodes returns only the first piece.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Replaces the first child's data only when that child is CharacterData; no node is created,
     * so an element without such a child is left unchanged.
     */
    public static void setCharacterDataOnElement(Element e, String str) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            child.setNodeValue(str);
        }
    }
}
