/*
 * Carries the phases of one apex from the loader into the ChainedApexEventsEntity constructor,
 * which copies each slot into its own fields. Every slot starts null and stays null unless it is
 * set, and the entity treats a null phase as absent. ApexField's loader fills only the onset, the
 * two holds, the offset and the text value.
 */
package edu.bu.signstream.grepresentation.fields.apexField;

/**
 * The phases an apex entity is built from: a value (or labelled text value) with optional
 * onset, initial hold, final hold and offset.
 */
public class ChainedApexEventsCollection {

	private ChainedApexEvent onsetEvent = null;
	private ChainedApexEvent initialHoldEvent = null;
	private ChainedApexEvent valueEvent = null;
	/**
	 * getValueOrTextValueEvent on the entity prefers this slot over the plain value when both are
	 * set.
	 */
	private ApexChainedApexEvent textValueEvent = null;
	private ChainedApexEvent finalHoldEvent = null;
	private ChainedApexEvent offsetEvent = null;

	public ChainedApexEventsCollection() {
	}

	public ChainedApexEvent getOnsetEvent() {
		return onsetEvent;
	}

	public void setOnsetEvent(ChainedApexEvent onsetEvent) {
		this.onsetEvent = onsetEvent;
	}

	public ChainedApexEvent getInitialHoldEvent() {
		return initialHoldEvent;
	}

	public void setInitialHoldEvent(ChainedApexEvent initialHoldEvent) {
		this.initialHoldEvent = initialHoldEvent;
	}

	public ChainedApexEvent getValueEvent() {
		return valueEvent;
	}

	public void setValueEvent(ChainedApexEvent valueEvent) {
		this.valueEvent = valueEvent;
	}

	public ApexChainedApexEvent getTextValueEvent() {
		return textValueEvent;
	}

	public void setTextValueEvent(ApexChainedApexEvent textValueEvent) {
		this.textValueEvent = textValueEvent;
	}

	public ChainedApexEvent getFinalHoldEvent() {
		return finalHoldEvent;
	}

	public void setFinalHoldEvent(ChainedApexEvent finalHoldEvent) {
		this.finalHoldEvent = finalHoldEvent;
	}

	public ChainedApexEvent getOffsetEvent() {
		return offsetEvent;
	}

	public void setOffsetEvent(ChainedApexEvent offsetEvent) {
		this.offsetEvent = offsetEvent;
	}
}
