/*
 * Turns the text of a Praat TextGrid file into a TextGrid, reading with one cursor that only moves
 * forward. parse reads the whole file into a string, and readTextGrid then pulls values in the
 * order the format fixes: file type, object class, grid bounds, tier flag and count, and then each
 * tier's header and items. Every value is fetched through expect, which calls next to skip
 * whitespace, comments and labels and to classify the next token, so a missing value or one of the
 * wrong kind stops the read. The fields pos and line are that shared cursor, and every error
 * message takes its line number from it.
 */
package edu.bu.signstream.common.textgrid;

import edu.bu.signstream.common.util.Pair;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads a Praat TextGrid text file, in the long ("ooTextFile") or the short format. Both hold the
 * same values in the same order; the long format puts a label such as {@code xmin =} or
 * {@code intervals [1]:} before each of them. So the file is read as a sequence of values (numbers,
 * strings in double quotes with "" standing for a quote, and flags such as {@code <exists>}),
 * passing over the labels and over comments from {@code !} to the end of the line.
 */
public class TextGridParser {

    private final String text;
    /**
     * Index of the next unread character; it only increases, and each value read moves it past
     * that value.
     */
    private int pos = 0;
    /**
     * One-based line that pos is on; next and readString raise it at each newline they pass, and
     * every error message quotes it.
     */
    private int line = 1;

    private TextGridParser(String text) {
        this.text = text;
        // A byte-order mark is not whitespace, so if left in place it would join the first word,
        // and a quoted value right after it would be passed over as a label.
        if (text.startsWith("\uFEFF")) {
            pos = 1;
        }
    }

    /**
     * @param charset the encoding the user chose for the file
     * @throws IOException if the file cannot be read in that encoding or is not a valid TextGrid
     *                     text file; the message names the line of the fault
     */
    public static TextGrid parse(URI uri, Charset charset) throws IOException {
        String text;
        try {
            // Decoding is strict, so input that is malformed in the chosen charset raises a
            // CharacterCodingException, which is turned into a plain message here; other read
            // failures pass on unchanged.
            text = Files.readString(Paths.get(uri), charset);
        } catch (CharacterCodingException e) {
            throw new IOException("The file is not readable as " + charset.displayName() + ".", e);
        }
        return new TextGridParser(text).readTextGrid();
    }

    private TextGrid readTextGrid() throws IOException {
        String fileType = nextString("the file type");
        if (!fileType.equals("ooTextFile") && !fileType.equals("ooTextFile short")) {
            throw error("the file type is \"" + fileType + "\", not a Praat text file (\"ooTextFile\")");
        }
        String objectClass = nextString("the object class");
        if (!objectClass.equals("TextGrid")) {
            throw error("the object class is \"" + objectClass + "\", not \"TextGrid\"");
        }
        // Java evaluates arguments left to right, so xmin is read before xmax, in the order the
        // file gives them.
        TextGrid grid = new TextGrid(nextTime("xmin"), nextTime("xmax"));

        // In the long format the label "tiers?" comes before this flag and is skipped as a word;
        // <absent> leaves size at 0, so the grid gets no tiers.
        String tiers = nextFlag("tiers?");
        int size = 0;
        if (tiers.equals("exists")) {
            size = nextCount("the number of tiers");
        } else if (!tiers.equals("absent")) {
            throw error("expected <exists> or <absent>, found <" + tiers + ">");
        }

        for (int i = 1; i <= size; i++) {
            String tierClass = nextString("the class of tier " + i);
            String name = nextString("the name of tier " + i);
            Time tierMin = nextTime("xmin of tier " + i);
            Time tierMax = nextTime("xmax of tier " + i);
            // Both tier classes share this header, so it is read before the class is checked, and
            // an unknown class is reported only after its header has been consumed.
            int count = nextCount("the number of items of tier " + i);
            if (tierClass.equals("IntervalTier")) {
                TextGrid.IntervalTier tier = new TextGrid.IntervalTier(name, tierMin, tierMax);
                for (int k = 1; k <= count; k++) {
                    Time start = nextTime("xmin of interval " + k + " of tier " + i);
                    Time end = nextTime("xmax of interval " + k + " of tier " + i);
                    String label = nextString("the text of interval " + k + " of tier " + i);
                    // Only reversed intervals are refused here; an interval with equal ends
                    // passes, and no order or overlap between intervals is checked while parsing.
                    if (end.lessThan(start)) {
                        throw error("interval " + k + " of tier \"" + name + "\" ends before it starts");
                    }
                    // Intervals whose text is empty or only whitespace are dropped, but k still
                    // counts them, so messages name an interval by its place in the file; the kept
                    // label is stored untrimmed, so " hi " stays " hi ".
                    if (!label.trim().isEmpty()) {
                        tier.intervals.add(Pair.of(label, new Interval(start, end)));
                    }
                }
                grid.intervalTiers.add(tier);
            } else if (tierClass.equals("TextTier")) {
                TextGrid.TextTier tier = new TextGrid.TextTier(name, tierMin, tierMax);
                for (int k = 1; k <= count; k++) {
                    Time time = nextTime("the time of point " + k + " of tier " + i);
                    String mark = nextString("the mark of point " + k + " of tier " + i);
                    // Points are kept whatever their mark, even an empty one, unlike intervals.
                    tier.points.add(Pair.of(mark, time));
                }
                grid.textTiers.add(tier);
            } else {
                throw error("tier " + i + " is of class \"" + tierClass + "\", not IntervalTier or TextTier");
            }
        }

        // next skips any labels and comments after the last tier, so only a leftover value makes
        // the file invalid, for example when a count promised fewer items than the file holds.
        Token rest = next();
        if (rest != null) {
            throw error("unexpected " + rest + " after the last tier");
        }
        return grid;
    }

    // ------------------------------------------------------------------ values

    private enum Kind {
        NUMBER, STRING, FLAG
    }

    private static final class Token {
        final Kind kind;
        final String value;

        Token(Kind kind, String value) {
            this.kind = kind;
            this.value = value;
        }

        @Override
        public String toString() {
            switch (kind) {
            case STRING:
                return "text \"" + value + "\"";
            case FLAG:
                return "<" + value + ">";
            default:
                return "number " + value;
            }
        }
    }

    private Token expect(Kind kind, String what) throws IOException {
        Token token = next();
        // next returns null only at the end of the text, so a file that is cut short gets its own
        // message naming the value that was due.
        if (token == null) {
            throw error("the file ends where " + what + " was expected");
        }
        if (token.kind != kind) {
            throw error("expected " + what + ", found " + token);
        }
        return token;
    }

    private String nextString(String what) throws IOException {
        return expect(Kind.STRING, what).value;
    }

    private String nextFlag(String what) throws IOException {
        return expect(Kind.FLAG, what).value;
    }

    private BigDecimal nextNumber(String what) throws IOException {
        Token token = expect(Kind.NUMBER, what);
        try {
            // The kind was chosen from the first character alone, so a word such as "-" or "1.2.3"
            // gets this far and fails here.
            return new BigDecimal(token.value);
        } catch (NumberFormatException e) {
            throw error("\"" + token.value + "\" is not a number (" + what + ")");
        }
    }

    /** Seconds, kept to the nanosecond. */
    private Time nextTime(String what) throws IOException {
        BigDecimal seconds = nextNumber(what);
        // Seconds become whole nanoseconds, rounded half up: 1.2345678905 s becomes 1234567890.5,
        // then 1234567891 ns.
        long nanos = seconds.movePointRight(9).setScale(0, java.math.RoundingMode.HALF_UP).longValue();
        return TimeRange.ABSOLUTE.time(nanos, TimeUnit.NANOSECOND);
    }

    private int nextCount(String what) throws IOException {
        BigDecimal number = nextNumber(what);
        try {
            // intValueExact refuses fractions such as 2.5 and values beyond int, but accepts 3.0
            // as 3; negatives fall through to the error below.
            int count = number.intValueExact();
            if (count >= 0) {
                return count;
            }
        } catch (ArithmeticException e) {
            // not a whole number
        }
        throw error(number + " is not a count (" + what + ")");
    }

    /** The next value, or null at the end of the text. */
    private Token next() throws IOException {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            // Newlines are counted both here and inside strings; a comment stops before its
            // newline, so this branch still counts that newline.
            if (c == '\n') {
                line++;
                pos++;
            } else if (Character.isWhitespace(c)) {
                pos++;
            } else if (c == '!') {
                while (pos < text.length() && text.charAt(pos) != '\n') {
                    pos++;
                }
            } else if (c == '"') {
                return readString();
            } else if (c == '<') {
                // The flag is everything up to the first >, with no check for whitespace or line
                // ends in between.
                int end = text.indexOf('>', pos);
                if (end < 0) {
                    throw error("a flag starting with < is not closed");
                }
                String flag = text.substring(pos + 1, end);
                pos = end + 1;
                return new Token(Kind.FLAG, flag);
            } else {
                int start = pos;
                while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) {
                    pos++;
                }
                String word = text.substring(start, pos);
                // A word is a number if it starts with a digit, a sign or a point; any other word
                // is a label, and the loop moves on to the next word.
                if (Character.isDigit(c) || c == '-' || c == '+' || c == '.') {
                    return new Token(Kind.NUMBER, word);
                }
                // a label such as "xmin", "=", "item", "[1]:", "intervals:"
            }
        }
        return null;
    }

    private Token readString() throws IOException {
        int startLine = line;
        StringBuilder value = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') {
                // A doubled quote stands for one quote, so "say ""hi""" gives say "hi"; a single
                // quote ends the string.
                if (pos < text.length() && text.charAt(pos) == '"') {
                    value.append('"');
                    pos++;
                } else {
                    return new Token(Kind.STRING, value.toString());
                }
            } else {
                if (c == '\n') {
                    line++;
                }
                value.append(c);
            }
        }
        // Resetting line makes the message point to where the unclosed string began, not to the
        // end of the file.
        line = startLine;
        throw error("the text starting here has no closing \"");
    }

    /**
     * Returns rather than throws, so callers write throw error(...) and the compiler sees that the
     * path ends there.
     */
    private IOException error(String message) {
        return new IOException("Line " + line + ": " + message + ".");
    }
}
