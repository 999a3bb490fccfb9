/*
 * Plain data holder for one occurrence, shared by the parser and the writer. The constructor fixes
 * the ID and source file name. The parser then fills every other field through its setter, and the
 * writer reads the same fields back. A new field therefore needs matching lines in both.
 */
package edu.bu.signstream.grepresentation.view.signbank;

/**
 * One recorded production of a sign variant. Handshapes are coding-scheme value labels, the
 * handshape classifications are "SAME" or "DIFFERENT", and the sign type is one of LEXICAL,
 * FINGERSPELLED, LOAN, NUMBER, CLASSIFER or GESTURE. A value the bank does not record is null.
 */
public class SignBankOccurrence {
	private String occurrenceID;
	/**
	 * Resource file the occurrence was read from; the writer saves only occurrences whose name
	 * equals the local sign bank file, so this value decides whether edits to the occurrence are
	 * saved.
	 */
	private String signBankResourceFileName;
	/**
	 * Starts empty rather than null; the parser sets it from SIGN_TYPE, which is an empty string
	 * when the attribute is absent, and the writer writes it without a null check.
	 */
	private String signType = "";
	/**
	 * The three flags default to false; the writer stores each as T or F, and the parser reads
	 * them back through Util.isTrue.
	 */
	private boolean twoHanded = false;
	private boolean markedHands = false;
	private boolean passiveBaseArm = false;
	/**
	 * The eight handshape fields stay null unless set; the parser turns empty attributes into null
	 * and the writer omits null ones, so a missing value round-trips as a missing attribute.
	 */
	private String leftRightHS;
	private String startEndHS;
	private String startEndLeftHS;
	private String startEndRightHS;
	private String domStartHS;
	private String domEndHS;
	private String nondomStartHS;
	private String nondomEndHS;

	public SignBankOccurrence(String occurrenceID, String signBankResourceFileName) {
		this.occurrenceID = occurrenceID;
		this.signBankResourceFileName = signBankResourceFileName;
	}

	public String getOccurrenceID() {
		return occurrenceID;
	}

	public String getSIgnBankResourceFileName() {
		return signBankResourceFileName;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public boolean isTwoHanded() {
		return twoHanded;
	}

	public void setTwoHanded(boolean twoHanded) {
		this.twoHanded = twoHanded;
	}

	public boolean isMarkedHands() {
		return markedHands;
	}

	public void setMarkedHands(boolean markedHands) {
		this.markedHands = markedHands;
	}

	public boolean isPassiveBaseArm() {
		return passiveBaseArm;
	}

	public void setPassiveBaseArm(boolean passiveBaseArm) {
		this.passiveBaseArm = passiveBaseArm;
	}

	public String getLeftRightHS() {
		return leftRightHS;
	}

	public void setLeftRightHS(String leftRightHS) {
		this.leftRightHS = leftRightHS;
	}

	public String getStartEndHS() {
		return startEndHS;
	}

	public void setStartEndHS(String startEndHS) {
		this.startEndHS = startEndHS;
	}

	public String getStartEndLeftHS() {
		return startEndLeftHS;
	}

	public void setStartEndLeftHS(String startEndLeftHS) {
		this.startEndLeftHS = startEndLeftHS;
	}

	public String getStartEndRightHS() {
		return startEndRightHS;
	}

	public void setStartEndRightHS(String startEndRightHS) {
		this.startEndRightHS = startEndRightHS;
	}

	public String getDomStartHS() {
		return domStartHS;
	}

	public void setDomStartHS(String domStartHS) {
		this.domStartHS = domStartHS;
	}

	public String getDomEndHS() {
		return domEndHS;
	}

	public void setDomEndHS(String domEndHS) {
		this.domEndHS = domEndHS;
	}

	public String getNondomStartHS() {
		return nondomStartHS;
	}

	public void setNondomStartHS(String nondomStartHS) {
		this.nondomStartHS = nondomStartHS;
	}

	public String getNondomEndHS() {
		return nondomEndHS;
	}

	public void setNondomEndHS(String nondomEndHS) {
		this.nondomEndHS = nondomEndHS;
	}
}
