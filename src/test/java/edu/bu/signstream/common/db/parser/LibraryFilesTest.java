/*
 * Reads the shipped global participant, annotator and media libraries with SS3Parser and writes
 * local copies into a fresh temporary directory. That directory is made in setUp and removed in
 * tearDown. The participant test adds a local participant, saves with UtilityFilesXMLWriter,
 * parses again and checks which entries are local and which are global. It then does the same for
 * annotators. The media test writes its own library file, parses it, saves it with SS3Writer and
 * parses it again to check the directory order and the search counts.
 */
package edu.bu.signstream.common.db.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.common.db.UtilityFilesXMLWriter;
import edu.bu.signstream.common.db.ss3.SS3Writer;
import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.ui.SerchableDirectory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The participant, annotator and media libraries in newXMLfiles as the macro-unit dialog reads
 * them (SS3Parser) and saves them (UtilityFilesXMLWriter, SS3Writer), on copies in a scratch
 * folder.
 */
public class LibraryFilesTest {

	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("libraries").toFile();
	}

	@After
	public void tearDown() {
		// The files are deleted first, since File.delete fails on a directory that is not empty.
		// Only the top level is cleared.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	/**
	 * Builds the path of a library file shipped in the resources XML folder.
	 */
	private String shipped(String name) {
		return SSResources.xmlPath + File.separator + name;
	}

	@Test
	public void participantAndAnnotatorLibrariesAreSavedAndReadAgain() {
		String local = new File(dir, "localParticipants.xml").getPath();
		SS3Parser parser = new SS3Parser();
		ParticipantsLibrary participants = parser.parseParticipantsLibrary(shipped("globalParticipants.xml"), local);
		assertEquals("R", participants.getParticipant("800").getDominantHand());
		assertTrue(participants.getLocalParticipants().isEmpty());

		SS3Participant p = new SS3Participant();
		p.setId("805");
		p.setLabel("JD");
		p.setFullName("Jo Doe");
		p.setDominantHand("L");
		p.setNativeLanguage("ASL");
		p.setYearOfBirth("1990");
		p.setGraphFileID("g7");
		participants.addLocalParticipant(p);
		// No path is passed to the writer; rereading from the local path shows the library is
		// saved where it was parsed from.
		new UtilityFilesXMLWriter().saveParticipantsLibrary(participants);

		ParticipantsLibrary reread = parser.parseParticipantsLibrary(shipped("globalParticipants.xml"), local);
		SS3Participant q = reread.getLocalParticipant("805");
		assertEquals("Jo Doe", q.getFullName());
		assertEquals("L", q.getDominantHand());
		assertEquals("1990", q.getYearOfBirth());
		assertEquals("g7", q.getGraphFileID());
		// the global library is read but never written
		assertFalse(reread.isLocalParticipant("800"));
		assertTrue(reread.isGlobalParticipant("800"));

		String localAnnotators = new File(dir, "localAnnotators.xml").getPath();
		ParticipantsLibrary annotators = parser.parseAnnotatorsLibrary(shipped("globalAnnotators.xml"), localAnnotators);
		SS3Participant a = new SS3Participant();
		a.setId("210");
		a.setLabel("Coder");
		annotators.addLocalParticipant(a);
		new UtilityFilesXMLWriter().saveAnnotatorsLibrary(annotators);
		ParticipantsLibrary rereadAnnotators = parser.parseAnnotatorsLibrary(shipped("globalAnnotators.xml"), localAnnotators);
		assertEquals("Coder", rereadAnnotators.getLocalParticipant("210").getLabel());
		assertEquals("DefaultAnnotator", rereadAnnotators.getParticipant("200").getLabel());
		// an annotators file holds no participants
		assertNull(parser.parseParticipantsLibrary(null, localAnnotators).getLocalParticipant("210"));
	}

	@Test
	public void mediaLibraryKeepsPriorityOrderAndCountsSearches() throws Exception {
		// The shipped media library has no search locations.
		assertTrue(new SS3Parser().parseMediaLibrary(shipped("mediaLibrary.xml")).getDirectoriesToSearch().isEmpty());

		File file = new File(dir, "mediaLibrary.xml");
		// The scratch directory has priority 2 and "videos" has priority 1. Parsing lists "videos"
		// first, so lower numbers come first.
		String xml = "<SIGNSTREAM-DATABASE><SEARCH_LOCATIONS>"
				+ "<SEARCH_LOCATION PATH=\"" + dir.getPath() + "\" LOOKUP=\"N\" PRIORITY=\"2\" SEARCH_COUNT=\"4\"/>"
				+ "<SEARCH_LOCATION PATH=\"videos\" LOOKUP=\"Y\" PRIORITY=\"1\" SEARCH_COUNT=\"2\"/>"
				+ "</SEARCH_LOCATIONS></SIGNSTREAM-DATABASE>";
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		SS3MediaLibrary library = new SS3Parser().parseMediaLibrary(file.getPath());
		List<SerchableDirectory> dirs = library.getDirectoriesToSearch();
		// relative paths are taken from the working directory
		assertEquals(new File(System.getProperty("user.dir"), "videos").getPath(), dirs.get(0).getDirectory());
		assertTrue(dirs.get(0).isSearchable());
		assertEquals(dir.getPath(), dirs.get(1).getDirectory());
		assertFalse(dirs.get(1).isSearchable());

		new SS3Writer().saveMediaLibrary(library);
		List<SerchableDirectory> reread = new SS3Parser().parseMediaLibrary(file.getPath()).getDirectoriesToSearch();
		assertEquals(dirs.stream().map(SerchableDirectory::getDirectory).collect(Collectors.toList()),
				reread.stream().map(SerchableDirectory::getDirectory).collect(Collectors.toList()));
		// a saved search location that is looked up counts one more search
		assertEquals(3, reread.get(0).getNumberOfSearches());
		assertEquals(4, reread.get(1).getNumberOfSearches());
	}
}
