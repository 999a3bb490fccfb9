/*
 * Checks that the sign bank writer and parser round-trip occurrence values, and that the
 * priorities file decides which resource an occurrence is read from. setUp keeps the bytes of the
 * priorities file and the default local file. The test then overwrites both and adds
 * otherSignBank.xml. tearDown writes the kept bytes back and deletes the extra file, so the shared
 * signbank folder ends as it began. The test parses the shipped bank, writes a collection of two
 * variants, adds a second resource that repeats one occurrence ID, and parses again.
 */
package edu.bu.signstream.grepresentation.view.signbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.signbank.SignBankResourceCollection;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The sign bank folder as read at startup (SS3Singleton's SignBankParser, which
 * SS3SignStreamApplication.parseSignBank calls) and as written back (SignBankWriter). The files
 * in signbank/ are restored afterwards.
 */
public class SignBankFilesTest {

	/**
	 * These point into the real Util.SIGN_BANK_DIR rather than a temp folder, which is why setUp
	 * and tearDown must save and restore them.
	 */
	private final File priorities = new File(Util.SIGN_BANK_DIR, Util.SIGN_BANK_PRIORITIES_FILE);
	private final File local = new File(Util.SIGN_BANK_DIR, Util.SIGN_BANK_DEFAULT_LOCAL_FILE);
	private final File other = new File(Util.SIGN_BANK_DIR, "otherSignBank.xml");
	private byte[] savedPriorities;
	private byte[] savedLocal;

	@Before
	public void setUp() throws Exception {
		// Read before any test writes, so a missing file fails setUp before anything in the folder
		// is changed.
		savedPriorities = Files.readAllBytes(priorities.toPath());
		savedLocal = Files.readAllBytes(local.toPath());
	}

	@After
	public void tearDown() throws Exception {
		// Restores the bytes even when an assertion failed, since @After runs either way.
		Files.write(priorities.toPath(), savedPriorities);
		Files.write(local.toPath(), savedLocal);
		// Deleting the extra resource matters because any file left in the folder could be listed
		// on the next parse.
		other.delete();
	}

	/**
	 * Sets five values that the parser can only return if the writer stored them; the second
	 * occurrence is later checked against each of them.
	 */
	private static SignBankOccurrence occurrence(String id, String resource) {
		SignBankOccurrence occurrence = new SignBankOccurrence(id, resource);
		occurrence.setSignType("LEXICAL");
		occurrence.setTwoHanded(true);
		occurrence.setLeftRightHS("SAME");
		occurrence.setDomStartHS("B");
		occurrence.setDomEndHS("5");
		return occurrence;
	}

	@Test
	public void signBankIsWrittenAndReadInPriorityOrder() throws Exception {
		// The shipped bank must list only the default local file and hold no variants, or the
		// later assertions on order and content would not hold.
		SignBankCollection shipped = SS3Singleton.getSignBankParser().parseSignBank();
		assertEquals(List.of(Util.SIGN_BANK_DEFAULT_LOCAL_FILE), shipped.getSignBankResourceCollection().getResourceFileNames());
		assertTrue(shipped.getVariants().isEmpty());

		// Built on an empty resource collection, so only what the test adds is written.
		SignBankCollection collection = new SignBankCollection(new SignBankResourceCollection());
		SignBankVariant book = new SignBankVariant("12", "1", "BOOK");
		book.addOccurrence(occurrence("1", Util.SIGN_BANK_DEFAULT_LOCAL_FILE));
		book.addOccurrence(occurrence("2", Util.SIGN_BANK_DEFAULT_LOCAL_FILE));
		SignBankVariant installed = new SignBankVariant("13", "1", "CHAIR");
		installed.addOccurrence(occurrence("1", "installed.xml"));
		collection.addVariant(book);
		collection.addVariant(installed);
		SS3Singleton.getSignBankWriter().writeCollectionToSignBank(collection);

		// a second resource ranked above the local one holds the same occurrence 12/1/1
		Files.write(other.toPath(), ("<SIGN-BANK><MAIN-GLOSS ID=\"12\"><VARIANT ID=\"1\" LABEL=\"BOOK\">"
				+ "<OCCURRENCE ID=\"1\" SIGN_TYPE=\"LOAN\" TWO_HANDED=\"F\" MARKED_HANDS=\"T\" PASSIVE_BASE_ARM=\"F\"/>"
				+ "</VARIANT></MAIN-GLOSS></SIGN-BANK>").getBytes(StandardCharsets.UTF_8));
		Files.write(priorities.toPath(), ("<SIGN-BANK-PRIORITIES><RESOURCE FILE_NAME=\"" + Util.SIGN_BANK_DEFAULT_LOCAL_FILE
				+ "\" PRIORITY=\"2\"/><RESOURCE FILE_NAME=\"otherSignBank.xml\" PRIORITY=\"1\"/></SIGN-BANK-PRIORITIES>")
				.getBytes(StandardCharsets.UTF_8));

		SignBankCollection bank = SS3Singleton.getSignBankParser().parseSignBank();
		assertEquals(List.of("otherSignBank.xml", Util.SIGN_BANK_DEFAULT_LOCAL_FILE),
				bank.getSignBankResourceCollection().getResourceFileNames());

		// 12/1/1 exists in both resources and is read from the higher-ranked otherSignBank.xml, so
		// its LOAN type and marked hands come from there.
		SignBankOccurrence first = bank.getOccurrenceWithID("12", "1", "1");
		assertEquals("otherSignBank.xml", first.getSIgnBankResourceFileName());
		assertEquals("LOAN", first.getSignType());
		assertTrue(first.isMarkedHands());
		// what the bank does not record stays null, so the comparisons with a gloss skip it
		assertNull(first.getDomStartHS());

		// 12/1/2 exists only in the local file, so it keeps the values the occurrence helper set;
		// passive base arm was never set and reads back false.
		SignBankOccurrence second = bank.getOccurrenceWithID("12", "1", "2");
		assertEquals(Util.SIGN_BANK_DEFAULT_LOCAL_FILE, second.getSIgnBankResourceFileName());
		assertTrue(second.isTwoHanded());
		assertFalse(second.isPassiveBaseArm());
		assertEquals("SAME", second.getLeftRightHS());
		assertEquals("B", second.getDomStartHS());
		assertEquals("5", second.getDomEndHS());
		assertNull(second.getNondomStartHS());

		// occurrences of other resources are not written into the local sign bank
		assertNull(bank.getOccurrenceWithID("13", "1", "1"));
		// Variant 2 of gloss 12 was never written anywhere, so the lookup gives null rather than a
		// near match.
		assertNull(bank.getOccurrenceWithID("12", "2", "1"));
		// The second entry of getVariants is expected to be BOOK, with the occurrence whose ID is
		// 1 as its default.
		SignBankVariant variant = bank.getVariants().get(1);
		assertEquals("BOOK", variant.getLabel());
		assertEquals("1", variant.getDefaultOccurrence().getOccurrenceID());
	}
}
