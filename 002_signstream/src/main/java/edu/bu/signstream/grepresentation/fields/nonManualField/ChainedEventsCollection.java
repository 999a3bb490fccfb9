/*
 * Holds the links of one chain while it is being assembled. The ChainedEventsEntity constructor
 * then copies each slot into its own fields by reference. A slot left null means that link is
 * absent, and ChainedEventsEntity.getEventsList skips it.
 */
package edu.bu.signstream.grepresentation.fields.nonManualField;

import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEvent;

/**
 * The links a chained entity is built from: onset, initial hold, value or text value, final hold
 * and offset. Any of them may be missing.
 */
public class ChainedEventsCollection {
	private ChainedEvent onsetEvent = null;
	private ChainedEvent initialHoldEvent = null;
	private ChainedEvent valueEvent = null;
	/**
	 * Unlike the other slots, this one holds a GlossChainedEvent. When it is set,
	 * ChainedEventsEntity shows it in place of the value event.
	 */
	private GlossChainedEvent textValueEvent = null;
	private ChainedEvent finalHoldEvent = null;
	private ChainedEvent offsetEvent = null;

	/**
	 * Every slot starts null.
	 */
	public ChainedEventsCollection() {
	}

	public ChainedEvent getOnsetEvent() {
		return onsetEvent;
	}

	/**
	 * The setters store the given reference itself. Later changes to the event therefore show in
	 * any entity built from this collection.
	 */
	public void setOnsetEvent(ChainedEvent onsetEvent) {
		this.onsetEvent = onsetEvent;
	}

	public ChainedEvent getInitialHoldEvent() {
		return initialHoldEvent;
	}

	public void setInitialHoldEvent(ChainedEvent initialHoldEvent) {
		this.initialHoldEvent = initialHoldEvent;
	}

	public ChainedEvent getValueEvent() {
		return valueEvent;
	}

	public void setValueEvent(ChainedEvent valueEvent) {
		this.valueEvent = valueEvent;
	}

	public GlossChainedEvent getTextValueEvent() {
		return textValueEvent;
	}

	public void setTextValueEvent(GlossChainedEvent textValueEvent) {
		this.textValueEvent = textValueEvent;
	}

	public ChainedEvent getFinalHoldEvent() {
		return finalHoldEvent;
	}

	public void setFinalHoldEvent(ChainedEvent finalHoldEvent) {
		this.finalHoldEvent = finalHoldEvent;
	}

	public ChainedEvent getOffsetEvent() {
		return offsetEvent;
	}

	public void setOffsetEvent(ChainedEvent offsetEvent) {
		this.offsetEvent = offsetEvent;
	}
}
