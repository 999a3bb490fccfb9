package edu.bu.signstream.common.util.vo.ss3.db;

import edu.bu.signstream.common.db.ss3.SS3Reader;
import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Sets up what the program has at hand before it reads a macro unit: the default coding scheme
 * read at startup and the participant and annotator libraries loaded by the manager (from copies
 * in a scratch folder, since reading a macro unit rewrites the local libraries).
 */
public final class MacroUnitFixture {

	/**
	 * Static helpers only.
	 */
	private MacroUnitFixture() {
	}

	/** Reads the default coding scheme the way the application does at startup. */
	public static synchronized void loadDefaultCodingScheme() {
		if (SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme() == null) {
			SS3Singleton.getSS3CodingSchemeCollection().setDefaultCodingScheme(
					new SS3Reader().parseCodingScheme(SSResources.xmlPath + File.separator + "defCodingScheme.xml"));
		}
	}

	/**
	 * Copies overwrite earlier ones, so every test starts from the library files as shipped. The
	 * manager then loads from the copies, not the originals.
	 */
	public static void loadLibraries(File dir) throws IOException {
		String[] names = { "globalParticipants.xml", "localParticipants.xml", "globalAnnotators.xml", "localAnnotators.xml" };
		for (String name : names) {
			Files.copy(new File(SSResources.xmlPath, name).toPath(), new File(dir, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		// names[0] and names[1] are the global and local participants; names[2] and names[3] are
		// the annotators.
		SS3Singleton.getManager().loadParticipantsLibrary(new File(dir, names[0]).getPath(), new File(dir, names[1]).getPath());
		SS3Singleton.getManager().loadAnnotatorsLibrary(new File(dir, names[2]).getPath(), new File(dir, names[3]).getPath());
	}

	/** Writes the macro-unit XML into the folder and reads it with SS3Reader. */
	public static SS3Database read(File dir, String xml) throws IOException {
		// Always macro.xml, so each call replaces the previous file in dir.
		File file = new File(dir, "macro.xml");
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return new SS3Reader().readDatabase(file.getPath());
	}

	/**
	 * A version 3.1 macro unit; the parts given are put in place of the references, the local
	 * coding scheme, the tracks and the temporal partitions.
	 */
	public static String macroUnit(String references, String localScheme, String tracks, String partitions) {
		// Fixed at version 3.1 and 30 ticks per second. references must hold the whole
		// PARTICIPANTS and ANNOTATORS content, and partitions whole TEMPORAL-PARTITION elements.
		return "<SIGNSTREAM-DATABASE DATABASE-VERSION=\"3.1\" SIGNSTREAM-VERSION=\"3.4.0\" EXCERPT=\"MU1\" EXCERPT_NUMBER=\"1\">"
				+ "<MEDIA-FILES MOVIE_TIMESCALE=\"30\" PACKET_DURATION=\"1\" MOVIE_DURATION=\"300\">"
				+ "<MEDIA-FILE ID=\"1\" ORDER=\"1\" PATH=\"clip.mov\"/></MEDIA-FILES>"
				+ "<REFERENCES><CODING-SCHEMES/>" + references + "</REFERENCES>"
				+ "<LOCAL-CODING-SCHEME>" + localScheme + "</LOCAL-CODING-SCHEME>"
				+ "<DATABASE><TRACKS>" + tracks + "</TRACKS>"
				+ "<WINDOW><DISPLAY-TIME-PERIOD/><TEMPORAL-PARTITIONS>" + partitions + "</TEMPORAL-PARTITIONS></WINDOW>"
				+ "<NOTES/></DATABASE></SIGNSTREAM-DATABASE>";
	}
}
