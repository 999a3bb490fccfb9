package edu.bu.signstream.common.db.parser;

import edu.bu.signstream.common.util.vo.SignStreamDocument;
import edu.bu.signstream.common.util.vo.TrackValue;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.time.TimeUnit;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.io.File;
import java.util.logging.Level;

/**
 * Reads a legacy (version 2) document: its coding scheme and its excerpts with their coded
 * tracks. Times in legacy documents are milliseconds.
 */
public abstract class Parser {

	/**
	 * Returns the document, or null when the file cannot be read as one.
	 */
	public SignStreamDocument loadSSDocument(String path) {
		SignStreamDocument doc = new SignStreamDocument();
		try {
			// The document is returned only if the whole file was read; any exception gives null,
			// never a partial document.
			read(new File(path), doc);
		} catch (Exception e) {
			SS3SignStreamApplication.logger.log(Level.SEVERE, "Legacy file [" + path + "] could not be read.", e);
			return null;
		}
		return doc;
	}

	/**
	 * Adds the coding scheme fields, excerpts and track values of the file to the document.
	 */
	protected abstract void read(File file, SignStreamDocument doc) throws Exception;

	protected TrackValue createTrackValue(int valueID, String text, long startMs, long endMs) {
		return new TrackValue(valueID, text,
				TimeRange.ABSOLUTE.time(startMs, TimeUnit.MILLISECOND),
				TimeRange.ABSOLUTE.time(endMs, TimeUnit.MILLISECOND));
	}
}
