package edu.bu.signstream.common.util;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolBar;
import edu.bu.signstream.time.Duration;
import edu.bu.signstream.time.TimeRange;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A utility class for holding the general methods needed by the application
 */
public class Util {

    /**
     * Null means no media range is selected, and getCurrentRange falls back to the field or
     * default range.
     */
    private static TimeRange SELECTED_RANGE = null;

    /**
     * DEFAULT carries 0 and means "use the current range's own step" instead of a fixed count.
     */
    public enum UnitStep {
        DEFAULT(0), ONE(1), TEN(10),
        ONE_HUNDRED(100), ONE_THOUSAND(1000), TEN_THOUSAND(10000),
        ONE_HUNDRED_THOUSAND(100000), ONE_MILLION(1000000),
        TEN_MILLION(10000000), ONE_HUNDRED_MILLION(100000000);

        public final int value;

        UnitStep(int value) { this.value = value; }
    }

    //Unit Step in Milliseconds
    public static UnitStep CURRENT_UNIT_STEP = UnitStep.DEFAULT;

    //holds the counter for the unique number
    private static int counter;

    /**
     * Integer.MAX_VALUE is 2147483647.
     */
    private static int INTEGER_MAX_VALUE = Integer.MAX_VALUE;

    //FIELD IDs USED ON THE VIEWER ARE OTHER THAN THAT OF THE CODING SCHEME
    //Those IDs are also defining the table where they will presented on the viewer.
    public static final String DOM_GLOSS_FIELD_ID = "10000";
    public static final String NDOM_GLOSS_FIELD_ID = "10001";

    //IDs between 10000 and 15000 are for Table 2 on the viewer
    public static final String DOM_HAND_FIELD_ID = "10501";
    public static final String NDOM_HAND_FIELD_ID = "10502";

    //note these ids are getting one in the code and replacing it with the DOM/NDOM values
    public static final String DOM_HANDSHAPE_FIELD_ID = "1000";
    public static final String NDOM_HANDSHAPE_FIELD_ID = "2000";

    //IDs between 20000 and 30000 are for Table 4 (4a,4b,4c,4d on the viewer)
    public static final String DOM_LOCATION_FIELD_ID = "25000"; 
    public static final String NDOM_LOCATION_FIELD_ID = "25001";
    public static final String DOM_SIGN_TYPE_FIELD_ID = "26000";
    public static final String NDOM_SIGN_TYPE_FIELD_ID = "26001";

    //Free text id
    public static final String FREE_TEXT_FIELD_ID = "30000";

    // Gesture mtb fields
    public static final String DOM_GESTURE_FIELD_ID = "27001";
    public static final String NDOM_GESTURE_FIELD_ID = "27002";
    
    public static final String DOM_GESTURE_APEX_FIELD_ID = "27003";
    public static final String NDOM_GESTURE_APEX_FIELD_ID = "27004";
    public static final String DOM_GESTURE_HAND_FIELD_ID = "27005";
    public static final String NDOM_GESTURE_HAND_FIELD_ID = "27006";
    public static final String DOM_GESTURE_HANDSHAPE_FIELD_ID = "27007";
    public static final String NDOM_GESTURE_HANDSHAPE_FIELD_ID = "27008";
    public static final String DOM_GESTURE_ORIENTATION_FIELD_ID = "27009";
    public static final String NDOM_GESTURE_ORIENTATION_FIELD_ID = "27010";
    public static final String DOM_GESTURE_LOCATION_FIELD_ID = "75000";
    public static final String NDOM_GESTURE_LOCATION_FIELD_ID = "75001";
    public static final String DOM_GESTURE_TYPE_FIELD_ID = "27011";
    public static final String NDOM_GESTURE_TYPE_FIELD_ID = "27012";
    public static final String GESTURE_FREE_TEXT_FIELD_ID = "80000";

    // Speech MTB fields
    public static final String SPEECH_WORDS_FIELD_ID = "90000";
    public static final String SPEECH_SYLLABLES_FIELD_ID = "90001";
    public static final String SPEECH_PHONES_FIELD_ID = "90002";    
    public static final String SPEECH_POINTS_FIELD_ID = "90003";

    //hand tags used in the file reading and writing
    public static final String RIGHT_HAND = "R";

    //time used for default window size
    public static int MILLISECONDS_WAIT_LISTENERS = 300;

    //pre-defined video file extensions
    public static final String VIDEO_FILE_MOV = "mov";
    public static final String VIDEO_FILE_MPG = "mpg";
    public static final String VIDEO_FILE_AVI = "avi";

    //take care of the problem for concurrent-modification in Sets
    private static boolean dragging = false;

    //for writing and reading segments according to fields
    public static final char SEGMENT_TIER_SEPARATOR=':';

    //specifications of the graph GRAPH file reading and writing
    public static final String GRAPH_FILE_DELIMITER_LINE = ",";
    public static final String GRAPH_FILE_DELIMITER_ITEM = ":";
    public static final int GRAPH_FILE_LINE_ITEM_COUNT = 4;
    public static final int GRAPH_FILE_ITEM_COUNT = 2;

    // names of params in config file ??should be in AppConstants
    public static final String FIELD_NAME = "field_name";
    public static final String FIELD_VALUE = "field_value";

    //regular expression for splitting strings according to CSV rules
    public static final String CSV_REGEX_PATTERN = ",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";

    //defaults paths
    public static final String SIGN_BANK_DIR = SSResources.signbankPath;
    public static final String SIGN_BANK_PRIORITIES_FILE = "priorityList.xml";
    public static final String SIGN_BANK_DEFAULT_LOCAL_FILE = "localSignBank.xml";

    //todo check the purpose of this constant => for the number of text line in the mtb
    public static int MTB_TEXT_BUFFER = 5;

    
    //used for the default non-identified images
    public static final String DNI_HANDSHAPE_IMAGE_ID = "HSH_999";
    public static final String DNI_ORIENTATION_IMAGE_ID = "ORN_999";
    
    //search Paths for culture images and sign bank
    private static SearchPaths searchPaths = new SearchPaths();

    /**
     * Toggle the dragging operation so that the listeners on highlighting that are
     * Linked to the dragging are not called more than once for the same events
     * which is cause ConcurrentModification exceptions.
     *
     * @param isDragging -  This boolean is set true when a drag operation starts and false when it ends.
     *
     */
    public static void dragging(boolean isDragging) {
        dragging = isDragging;
    }

    /**
     * Accessor method to ask the application whether there is time synchronized exculsive drag
     * and while dragging synchronization listeners be disabled, this method is used by those
     * listeners/
     *
     * @return boolean - is set true when a drag operation starts and false when it ends.
     *
     */
    public static boolean dragging() {
        return dragging;
    }

    /**
     * This method sets the range of the media frame shown in the media window.
     *
     * @param range the range to be put
     *
     */
    public static void setSelectedRange(TimeRange range) {
        SELECTED_RANGE = range;
    }

    /**
     * This method returns the range of the media frame shown in the media window.
     *
     * @return TimeRange - the range shown in the window
     *
     */
    public static TimeRange getSelectedRange() {
        return SELECTED_RANGE;
    }

    /**
     * Precedence is the selected media range, then the field's wrapper range, then defRange. A
     * non-null selected range wins even when a field is passed.
     */
    public static TimeRange getCurrentRange(Field field, TimeRange defRange) {
        SS3Singleton.getMediaToolBar(
                SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel()
        );

        if(SELECTED_RANGE != null) {
            return SELECTED_RANGE;
        }

        if(field != null) {
            return field.getWrapper().timeRange();
        }

        return defRange;
    }

    /**
     * getCurrentRange
     *
     * @return TimeRange
     */
    public static TimeRange getCurrentRange(Field field) {
        return getCurrentRange(field, SS3Singleton.getVideoTimeRange());
    }

    /**
     * getCurrentRange
     *
     * @return TimeRange
     */
    public static TimeRange getCurrentRange() {
        return getCurrentRange(SS3Singleton.getMediaToolBar().selectedField());
    }

    public static TimeRange getCurrentRange(TimeRange defRange) {
        return getCurrentRange(null, defRange);
    }

    /**
     * Accessor to current unit step
     *
     * @return UnitStep
     */
    public static UnitStep getUnitStep() {
        return CURRENT_UNIT_STEP;
    }

    /**
     * Setter for unit step
     *
     * @param unitStep UnitStep
     */
    public static void setUnitStep(UnitStep unitStep) {
        CURRENT_UNIT_STEP = unitStep;
    }

    /**
     * Method which moves the current unit step to the next in a predefined cycle
     */
    public static void nextUnitStep() {
        // Cycles forward through all ten values in declaration order, so ONE_HUNDRED_MILLION wraps
        // to DEFAULT.
        List<UnitStep> steps = Arrays.asList(UnitStep.values());
        int next = steps.indexOf(CURRENT_UNIT_STEP) + 1;
        CURRENT_UNIT_STEP = steps.get(next % steps.size());
    }

    /**
     * Method which moves the current unit step to the previous in a predefined cycle
     */
    public static void prevUnitStep() {
        List<UnitStep> steps = Arrays.asList(UnitStep.values());
        // From DEFAULT (index 0) this gives -1. Adding the ten values below brings it to 9, which
        // is ONE_HUNDRED_MILLION.
        int next = steps.indexOf(CURRENT_UNIT_STEP) - 1;
        // Need to add size to ensure always positive before modulo
        CURRENT_UNIT_STEP = steps.get((next + steps.size()) % steps.size());
    }

    /**
     * Method used for updating the step according the rewind and forward buttons in the MTB.
     *
     * @return Duration
     */
    public static Duration getStep() {
        return getStep(getCurrentRange());
    }

    /**
     * A selected event's start range has priority. The active field's range is used only when no
     * event is selected and no media range is selected. Otherwise defaultRange is kept as is.
     */
    public static Duration getStep(TimeRange defaultRange) {
        MediaToolBar mtb = SS3Singleton.getMediaToolBar();
        TimeRange range = defaultRange;

        //ask for the range above all
        if(mtb.selectedEvent() != null) {
            range = mtb.selectedEvent().getStartTimeInfo().range();
        } else if(
                mtb.activeField() != null
                        && Util.getSelectedRange() == null) {
            range = mtb.activeField().timeRange();
        }

        //then update the unit step
        if(CURRENT_UNIT_STEP == UnitStep.DEFAULT) {
            // DEFAULT keeps the range's own step. Any other unit step replaces the count but keeps
            // the range's unit, so TEN gives a Duration of 10 in that unit.
            return new Duration(range.step(), range.unit());
        } else {
            return new Duration(CURRENT_UNIT_STEP.value, range.unit());
        }
    }

    public static Duration getStepInRange(TimeRange range) {
        if(CURRENT_UNIT_STEP == UnitStep.DEFAULT) {
            return new Duration(range.step(), range.unit());
        } else {
            return new Duration(CURRENT_UNIT_STEP.value, range.unit());
        }
    }

    /**
     * Method used for getting the current range from the MTB.
     *
     * @return TimeRange
     */
    public static TimeRange getStepRange() {

        MediaToolBar mtb = SS3Singleton.getMediaToolBar();

        // Unlike getStep, this also checks that the event has start time info. It uses the active
        // field even when a media range is selected.
        if(mtb.selectedEvent() != null && mtb.selectedEvent().getStartTimeInfo() != null) {
            return mtb.selectedEvent().getStartTimeInfo().range();
        } else if(mtb.activeField() != null) {
            return mtb.activeField().timeRange();
        } else {
            return getCurrentRange();
        }
    }

    public static SearchPaths getSearchPaths() {
        return searchPaths;
    }

    /**
     * This method used for creating a string represents the current time and day.
     *
     * @return String - date directory string as (month/day/year hour:min AM|PM).
     *
     */
    public static String getCurrentDayNTime() {

        Calendar c = Calendar.getInstance();
        StringBuffer sb = new StringBuffer();
        // Calendar.MONTH is zero-based, so one is added.
        sb.append(c.get(Calendar.MONTH) + 1);
        sb.append("/");
        sb.append(c.get(Calendar.DATE));
        sb.append("/");
        sb.append(c.get(Calendar.YEAR));
        sb.append(" ");
        // The hour is 0 to 23 and the minute is not zero-padded, so five past two in the afternoon
        // prints as "14:5 PM".
        sb.append(c.get(Calendar.HOUR_OF_DAY));
        sb.append(":");
        sb.append(c.get(Calendar.MINUTE));

        // AM_PM is 0 for AM and 1 for PM.
        int am = c.get(Calendar.AM_PM);
        if(am == 0) {
            sb.append(" AM");
        } else {
            sb.append(" PM");
        }

        return sb.toString();
    }

    /**
     * isNotEmpty
     *
     * @param text String
     * @return boolean
     */
    public static boolean isNotEmpty(String text) {
        // A string of only whitespace counts as empty.
        return text != null && text.trim().length() > 0;
    }

    /**
     * This method generates a unique number during the application run by combining
     * the time in milliseconds with an increased counter.
     *
     * @return a string represents a unique number
     *
     */
    @Deprecated
    public static String getUniqueNumber() {
        Calendar calendar = Calendar.getInstance();
        counter = counter + 1;

        // The counter is added numerically to the clock, so a later call can still produce a value
        // an earlier call already returned.
        long longtime = calendar.getTimeInMillis() + counter;

        //drop the leading digits until the value fits in an int
        String substr;
        // Five leading digits are dropped per pass until the value fits in an int. A 13-digit
        // millisecond value keeps its last 8 digits, at most 99,999,999, so one pass is enough.
        // Parsing also drops any zeros that end up leading, so the string can be shorter than 8
        // characters.
        do {
            String timeStr = "" + longtime;
            substr = timeStr.substring(5);

            longtime = Long.parseLong(substr);

            substr = longtime + "";
        } while(longtime > INTEGER_MAX_VALUE);

        return substr;
    }

    @Deprecated
    public static String getLongUniqueNumber() {
        Calendar calendar = Calendar.getInstance();
        counter = counter + 1;

        // This is string concatenation, not addition: the counter's digits are appended after the
        // millisecond value, e.g. "...123" and counter 4 give "...1234".
        return "" + calendar.getTimeInMillis() + counter;
    }

    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * This method used for splitting a string label according the length that must be in and the width
     * of the drawing area of the timeline.  This is used idf the label contained several words
     * but does not exceed the given length.
     *
     * @param label String - the string label to break down.
     * @param fontMetrics FontMetrics - the fontmetrics in the rendering graphics
     * @param maxLength int - the max length of one line of label.
     *
     * @return ArrayList - the string items in the input label.
     *
     */
    public static ArrayList<String> getAdjustedLabels(String label,
                                                      FontMetrics fontMetrics, int maxLength) {
        ArrayList<String> list = new ArrayList<String>();
        String piece = "";

        String myLabel = label;
        // Each pass takes the next fitting piece. A remainder of one character or fewer ends the
        // loop and is not added.
        while(myLabel.length() > 1) {

            piece = getAdjustedLabel(myLabel, fontMetrics, maxLength);
            if(piece.isEmpty()) break;
            list.add(piece);

            //reset the new label
            myLabel = myLabel.substring(myLabel.indexOf(piece) + piece.length());
        }

        return list;
    }

    /**
     * This method used for cutting a label according to the length of the string
     * and to the length in the drawing area.
     *
     * @param label String - the string to exautive.
     * @param fontMetrics FontMetrics - the fontmetrics in the rendering graphics.
     * @param maxLength int - the max length of one line of label.
     *
     * @return String - the string item of the input label with length equal or less than were maxLength.
     *
     */
    public static String getAdjustedLabel(String label,
                                          FontMetrics fontMetrics, int maxLength) {

        if(label == null) {
            return "";
        }

        // The label is trimmed before measuring, so surrounding spaces do not count toward
        // maxLength.
        label = label.trim();

        int length = fontMetrics.stringWidth(label);
        if(length <= maxLength) {
            return label;
        } else {
            String strToDraw = label;
            // Characters are removed from the end until the text fits. At least one character is
            // always kept, even if it is wider than maxLength.
            while(fontMetrics.stringWidth(strToDraw) > maxLength
                    && strToDraw.length() > 1) {
                strToDraw = strToDraw.substring(0, strToDraw.length() - 1);
            }
            return strToDraw;
        }
    }

    /**
     * This method used for rendering a booloen from the text data.  This uses for the "true" and "false"
     * text properties written on coding schemes.
     *
     * @param text String - the given text
     *
     * @return boolean - if the given text contains the word "true".
     *
     */
    public static boolean str2Bool(String text) {
        // Only "true" in any case gives true. "yes" or "1" give false here, unlike isTrue.
        return text.equalsIgnoreCase("true");
    }

    /**
     * This method used for converting a given color to its corresponding hexa-decimal string.
     *
     * @param color Color - the color to be converted
     *
     * @return String - the hexa-decimal converted value.
     *
     */
    public static String color2HexString(Color color) {
        StringBuffer sbColor = new StringBuffer();

        // Gives lowercase "rrggbb" with no alpha, e.g. Color(255, 0, 128) gives "ff0080".
        sbColor.append(toHexString(color.getRed()));
        sbColor.append(toHexString(color.getGreen()));
        sbColor.append(toHexString(color.getBlue()));

        return sbColor.toString();
    }

    private static String toHexString(int i) {
        if((i > 255) || (i < 0)) {
            throw new RuntimeException("Color component is outside "
                    + "expected range: " + i);
        }
        // Pads single hex digits to two characters, so 10 becomes "0a".
        if(i <= 15) {
            return "0" + Integer.toHexString(i);
        } else {
            return Integer.toHexString(i);
        }

    }

    /**
     * This method used for converting a given string to its corresponding color.
     *
     * @param hexColor String - the color to be converted
     *
     * @return Color - the converted value of the hexadecimal color value string.
     *
     */
    public static Color hexString2Color(String hexColor) {
        // Strings shorter than six characters give black. Characters after the sixth are ignored.
        if(hexColor.length() < 6) {
            return Color.BLACK;
        }

        String red = hexColor.substring(0, 2);
        String green = hexColor.substring(2, 4);
        String blue = hexColor.substring(4, 6);

        Color color = Color.BLACK;
        // A non-hex pair leaves the result black instead of throwing.
        try {
            color = new Color(Integer.parseInt(red, 16), Integer.parseInt(green, 16),
                    Integer.parseInt(blue, 16));
        } catch(Exception e) {
            //Do nothing
        }
        return color;
    }

    /**
     * This method used for checking whether the given file name a valid SS3 XML file.
     *
     * @param fileName String - the file name
     *
     * @return boolean - is valid SS3 XML file name
     *
     */
    public static boolean isXML3File(String fileName) {
        // Matches ".xml" anywhere in the name and is case-sensitive, unlike isXMLFile.
        return fileName.lastIndexOf(".xml") > -1;
    }

    /**
     * This method used for checking whether the given file name a valid XML file nmae.
     *
     * @param fileName - the file name
     *
     * @return boolean - Is a valid XML file name
     *
     */
    public static boolean isXMLFile(String fileName) {
        String ext = Util.getExtension(fileName);
        return ("xml".equalsIgnoreCase(ext)) ? true : false;
    }

    /**
     * Checks if this is a movie file (mpg or mov, avi)
     *
     * @return boolean true or false
     */
    public static boolean isMovieFile(File file) {
        String ext = Util.getExtension(file);
        if(VIDEO_FILE_MOV.equals(ext) || VIDEO_FILE_MPG.equals(ext) || VIDEO_FILE_AVI.equals(ext)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if this is a movie file (mpg or mov, avi)
     *
     * @return boolean
     */
    public static boolean isMovieFile(String name) {
        String ext = Util.getExtension(name);
        if(VIDEO_FILE_MOV.equals(ext) || VIDEO_FILE_MPG.equals(ext) || VIDEO_FILE_AVI.equals(ext)) {
            return true;
        }
        return false;
    }

    /**
     * Gets the extension for a fileName
     *
     * @return String extension
     */
    public static String getExtension(String fileName) {
        String ext = null;
        String name = getName(fileName);
        int dotIndex = name.lastIndexOf('.');

        // A dot at index 0 (".hidden") or at the end ("name.") yields no extension and null. The
        // result is lowercased, so "Clip.MOV" gives "mov".
        if((dotIndex > 0) && (dotIndex < (name.length() - 1))) {
            ext = name.substring(dotIndex + 1).toLowerCase();
        }
        return ext;
    }

    /**
     * getExtension
     *
     * @param file File
     * @return String
     */
    public static String getExtension(File file) {
        String ext = null;
        String name = file.getName();
        int dotIndex = name.lastIndexOf('.');

        if((dotIndex > 0) && (dotIndex < (name.length() - 1))) {
            ext = name.substring(dotIndex + 1).toLowerCase();
        }
        return ext;
    }

    /**
     * Checks if this is a text file (txt)
     *
     * @return boolean
     */
    public static boolean isTextFile(String fileName) {
        String extension = Util.getExtension(fileName);

        if("txt".equals(extension)) {
            return true;
        }

        return false;
    }

    /**
     * Gets the name for a fileName
     *
     * @return String fileName
     */
    public static String getName(String fileName) {
        File file = new File(fileName);
        return file.getName();
    }

    /**
     * Returns just the file name without the extension
     *
     * @return String
     */
    public static String getNameNoExtension(String fileName) {
        String name = getName(fileName);
        String extension = getExtension(fileName);

        // The file name must have an extension, because it is subtracted with its dot:
        // "a/clip.mov" gives "clip".
        int nameEnd = name.length() - extension.length() - 1;
        String fileNameNoExtension = name.substring(0, nameEnd);
        return fileNameNoExtension;
    }

    /**
     * Gets if it is a binary file (not text)
     *
     * @return boolean
     */
    public static boolean isBinaryFile(String fileName) {
        if(Util.isMovieFile(fileName) && !Util.isTextFile(fileName)) {
            return true;
        }
        return false;
    }

    /**
     * removeDirectory
     *
     * @param dirName String
     * @return boolean
     */
    public static boolean removeDirectory(String dirName) {
        File dir = new File(dirName);
        File[] children = dir.listFiles();
        if(children != null) {
            // Only the immediate children are deleted. A child directory with contents is not
            // emptied first, and the method returns true either way.
            for(int i = 0; i < children.length; i++) {
                File file = children[i];
                file.delete();
            }
        }
        dir.delete();
        return true;
    }

    /**
     * @param baseDir File
     * @param newDir File
     * @return String
     */
    public static String relativizePath(File baseDir, File newDir) {
        try {
            // Both paths are compared in canonical form, so different spellings of the same
            // directory give ".". An IOException from this or any later step makes the method
            // return null.
            if(baseDir.getCanonicalPath().equals(newDir.getCanonicalPath())) {
                return ".";
            }

            // URI.relativize gives back newDir's own URI when baseDir is not a prefix of it. The
            // "file:" scheme is then stripped and %-escapes such as %20 decoded, so the result
            // becomes an absolute path and the branch below catches it.
            String _relativized = baseDir.toURI().relativize(newDir.toURI()).toString();
            if(_relativized.startsWith("file:")) {
                //strip the file: prefix and decode escaped characters such as %20
                _relativized = _relativized.substring(5);
                _relativized = URLDecoder.decode(_relativized, "UTF-8");
            }
            String relativePath = new File(_relativized).getPath();

            // Reached when the decoded path equals newDir's absolute path. The relative path is
            // then built by hand from the longest common prefix that ends at a separator.
            if(relativePath.equals(newDir.getAbsolutePath())) {
                //The two directories don't share the same relative folder
                //So create a relative path that uses .. to move one directory at a time
                String fileToRelativize = relativePath;

                String absPath = baseDir.getAbsolutePath();
                int pos = 0;
                // On the first differing character, the index steps back to just after the last
                // separator, so the common part ends on a whole directory name. For example,
                // "/a/b/c" against "/a/d/e" first differs at index 3, which already follows a '/',
                // so pos is 3.
                for(int i = 0; i < Math.min(fileToRelativize.length(), absPath.length()); i++) {
                    if(fileToRelativize.charAt(i) == absPath.charAt(i)) {
                        continue;
                    }

                    //otherwise we've reached a diverging character point
                    for(; fileToRelativize.charAt(i - 1) != File.separatorChar; i--)
                        ;

                    //create the position step
                    pos = i;
                    break;
                }

                //no diverging character: one path is a prefix of the other
                if(pos == 0) {
                    pos = Math.min(fileToRelativize.length(), absPath.length());
                    if(pos < absPath.length() && absPath.charAt(pos) == File.separatorChar) {
                        fileToRelativize = fileToRelativize + File.separatorChar;
                        pos++;
                    } else {
                        for(; fileToRelativize.charAt(pos - 1) != File.separatorChar; pos--)
                            ;
                    }
                }

                //now set the relative position with the correct number of backup steps
                absPath = absPath.substring(pos);
                fileToRelativize = fileToRelativize.substring(pos);

                // One step up for the last remaining base segment, plus one per separator left in
                // it. Continuing the example, the remaining base "b/c" has one separator, so
                // numBackup is 2 and the result is "../../d/e".
                int numBackup = 1;
                for(char c : absPath.toCharArray()) {
                    if(c == File.separatorChar) {
                        numBackup++;
                    }
                }

                // The steps are always written with '/', whatever File.separatorChar is.
                for(int backupIndex = 0; backupIndex < numBackup; backupIndex++) {
                    fileToRelativize = "../" + fileToRelativize;
                }

                return fileToRelativize;
            }

            return relativePath;
        } catch(java.io.IOException e) {

        }

        return null;
    }

    /**
     * A helper method that returns a true or false dependnent on if the string is Y, Yes or True, values defined by SSDL
     *
     * @param y   String
     * @return boolean
     */
    public static boolean isTrue(String y) {
        // Accepts y, yes, true, 1 and t in any case. Anything else is false, and null throws.
        return ((y.equalsIgnoreCase("y")) || (y.equalsIgnoreCase("yes")) ||
                (y.equalsIgnoreCase("true")) ||
                (y.equalsIgnoreCase("1") || y.equalsIgnoreCase("t")) ? true : false);
    }

    /**
     * getBooleanAsString
     *
     * @param b boolean
     * @return String
     */
    public static String getBooleanAsString(boolean b) {
        // "T" round-trips through isTrue, which accepts "t".
        return (b) ? "T" : "F";
    }

    /**
     * method for flipping the video orientation to be flipped horizontally
     *
     * @param width int
     * @param g Graphics2D
     */
    public static void flipHorizontal(int width, Graphics2D g) {
        // The scale is applied after the translation, so x maps to width - x. With width 640, x 0
        // draws at 640 and x 640 draws at 0.
        AffineTransform flipTransform = AffineTransform.getScaleInstance(-1, 1);
        flipTransform.translate(-width, 0);
        g.transform(flipTransform);
    }

    /**
     * method for matching a specific occurrence (segment) annotated with a specific label with a
     * list of sign bank values and returning the first successful match
     *
     * @param values     sign bank values to match against
     * @param label      label associated with the occurrence to be matched
     * @return           sign bank value if there is one, else null
     */
    public static SS3FieldValue matchSignBank(ArrayList<SS3FieldValue> values, String label) {
        // The "big-" prefix is removed only when the label is longer than it, so a label equal to
        // "big-" is kept as is.
        String alternativeHSImageTag = "big-";
        int tagSize = alternativeHSImageTag.length();
        if(label.length() > tagSize && label.substring(0,tagSize).equals(alternativeHSImageTag)) {
            label = label.substring(tagSize);
        }

        //1. try for exact match
        for(SS3FieldValue value : values) {
            String valueLabel = value.getLabel();
            if(valueLabel != null && !valueLabel.isEmpty() && valueLabel.equals(label)) {
                return value;
            }
        }

        //2. null node label: is there a value whose label contains a '/' and thereby has
        // multiple values or else is an exact match?
        for(SS3FieldValue value : values) {
            String valueLabel = value.getLabel();
            if( valueLabel != null && !valueLabel.isEmpty())
            {
                if(valueLabel.contains("/"))
                {
                    // Only the first '/' splits, so "A/B/C" yields "A" and "B/C". A value "B/5"
                    // matches label "5", and a label "B/5" matches value "B".
                    int index = valueLabel.indexOf("/");
                    String valueLabel1 = null;
                    String valueLabel2 = null;

                    valueLabel1 = valueLabel.substring(0, index);
                    valueLabel2 = valueLabel.substring(index + 1);

                    if(valueLabel1.equals(label) || valueLabel2.equals(label))
                    {
                        return value;
                    }
                }

                if(label.contains("/"))
                {
                    int index = label.indexOf("/");
                    String label1 = null;
                    String label2 = null;

                    label1 = label.substring(0, index);
                    label2 = label.substring(index + 1);

                    if(valueLabel.equals(label1) || valueLabel.equals(label2))
                    {
                        return value;
                    }

                }

            }
        }

        return null;
    }


    public static boolean matchSignBank(String schemaLabel, String occurelabel) {

        // A null or empty schema label matches any occurrence label, so the method returns true.
        if(schemaLabel != null && !schemaLabel.isEmpty())
        {
            if(schemaLabel.contains("/"))
            {
                int index = schemaLabel.indexOf("/");
                String value1, value2 = null;

                value1 = schemaLabel.substring(0, index);
                value2 = schemaLabel.substring(index + 1);

                if(value1.equals(occurelabel) ||
                        value2.equals(occurelabel) ||
                        schemaLabel.equals(occurelabel))
                {
                    return true;
                } else {
                    return false;
                }
            } else {

                if(schemaLabel.equals(occurelabel))
                {
                    return true;
                }
                else {
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * method for trimming any leading or trailing plus signs or asterisks from
     * a given sign bank value
     *
     * @param input        input sign bank value label
     * @return result      sign bank value label with leading and trailing plus signs and asterisks removed
     */
    public static String trimAsterisksAndPlusSigns(String input) {

        if(input == null) return null;

        String output = input;
        // Leading and then trailing '+' and '*' are removed, so "++ABC*" becomes "ABC" and "+*+"
        // becomes "".
        while(output.length() > 0 && (output.charAt(0) == '+' || output.charAt(0) == '*')) {
            output = output.substring(1);
        }
        while(output.length() > 0 && (output.charAt(output.length()-1) == '+' || output.charAt(output.length()-1) == '*')) {
            output = output.substring(0,output.length()-1);
        }

        return output;

    }

    /**
     * Just picks a base of a filename
     *
     * @param fileName  it takes a file name to return the basename
     * @return String
     */
    public static String basename(String fileName) {
        // Only the last extension goes, so "a.tar.gz" gives "a.tar". A name without a dot, or
        // ending in a dot, is returned unchanged.
        return fileName.replaceFirst("[.][^.]+$", "");
    }

    /**
    * Zips all the files in a directory into a .zip, can be inverted with unzip
    *
    * @param dir  the directory to be zipped
    * @param zip  the location and name of the .zip file produced
    * @throws IOException
    */
    public static void zip(File dir, File zip) throws IOException
    {
      if(!dir.exists() || !dir.isDirectory())
        throw new IllegalArgumentException();

      FileOutputStream stream = new FileOutputStream(zip);
      ZipOutputStream out = new ZipOutputStream(stream);

      // Depth 1 walks only the top level. The directory itself and any subdirectories are skipped,
      // so nested content is not zipped.
      Stream<File> files = Files.walk(dir.toPath().toAbsolutePath(), 1)
        .map(Path::toFile);
      for(File file : (Iterable<File>)files::iterator)
      {
        if(file.isDirectory()) continue;

        // Entries carry bare file names, so unzip recreates them directly in its destination.
        out.putNextEntry(new ZipEntry(file.getName()));
        Files.copy(file.toPath(), out);
        out.closeEntry();
      }

      out.close();
      stream.close();
    }

    @Deprecated
    public static void zipDirectory(File dir, File zip) throws IOException
    {
        byte[] readBuffer = new byte[1024];
        int bytesIn = 0;
        FileOutputStream fout = new FileOutputStream(zip);
        ZipOutputStream zout = new ZipOutputStream(fout);
        File[] children = dir.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                File file = children[i];


                FileInputStream fin = new FileInputStream(file);
                ZipEntry entry = new ZipEntry(file.getName());
                zout.putNextEntry(entry);
                while ( (bytesIn = fin.read(readBuffer)) > 0) {
                    zout.write(readBuffer, 0, bytesIn);
                }
                zout.closeEntry();
                fin.close();
            }

        }

        zout.close();
        fout.close();
    }

    /**
    * Unzips a .zip file to a designated directory, opposite of zip
    *
    * @param zip  the .zip file to be unzipped
    * @param dir  the destination directory where the zip is extracted
    * @throws IOException
    */
    public static void unzip(File zip, File dir) throws IOException
    {
      if(dir.exists() && !dir.isDirectory())
        throw new IllegalArgumentException();
      // mkdir creates only the last path element, so the parent directory must already exist.
      if(!dir.exists() && !dir.mkdir())
        throw new java.lang.SecurityException();

      Path dest = dir.toPath().toAbsolutePath();
      ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
      ZipEntry entry;
      while((entry = in.getNextEntry()) != null)
      {
        Path path = dest.resolve(entry.getName()).normalize();
        // skip entries that would land outside the destination directory
        if(!path.startsWith(dest))
          continue;
        // Files.copy without options throws if the target file already exists, so unzipping into a
        // populated directory can stop midway.
        if(entry.isDirectory())
          Files.createDirectories(path);
        else
          Files.copy(in, path);
      }

      in.close();

    }

    /**
     * Method which removes a folder and all of its contents recursively
     * 
     * @throws IOException
     */
    public static void rimraff(File dir) throws IOException
    {
      if(!dir.isDirectory()) 
        throw new IllegalArgumentException();

      // Reverse path order lists children before their parents, so every directory is already
      // empty when its delete is attempted.
      Files.walk(dir.toPath().toAbsolutePath())
        .sorted(Comparator.reverseOrder())
        .map(Path::toFile)
        .forEach(File::delete);
    }

    public static <T> Stream<T> stream(Enumeration<T> e) {
      // The resulting stream is sequential and keeps the enumeration's order.
      return StreamSupport.stream(
          Spliterators.spliteratorUnknownSize(
            e.asIterator(), Spliterator.ORDERED
            ), false);
    }
}
