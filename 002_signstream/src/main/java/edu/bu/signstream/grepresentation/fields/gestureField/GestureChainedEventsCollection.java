/*
 * Carries up to six phase events from where a gesture is assembled into the
 * GestureChainedEventsEntity constructor, which copies each slot into its own field.
 * createCollection and copyEvents fill it through the setters, one slot per phase. Only the stroke
 * slot is typed GestureEvent, so it keeps the dialog classification.
 */
package edu.bu.signstream.grepresentation.fields.gestureField;

/**
 * The phases a gesture entity is built from. The text value (stroke) is required; the other
 * phases are optional.
 */
public class GestureChainedEventsCollection {

	/**
	 * Every slot starts null, and null means the phase is absent: the entity leaves null phases
	 * out of its event list and offers them in getEventsToAdd.
	 */
	private GestureChainedEvent preparationEvent = null;
	private GestureChainedEvent prestrokeHoldEvent = null;
	private GestureEvent textValueEvent = null;
	private GestureChainedEvent poststrokeHoldEvent = null;
	private GestureChainedEvent retractionEvent = null;
	private GestureChainedEvent relaxedEvent = null;

	public GestureChainedEventsCollection() {
	}

	public GestureChainedEvent getPreparationEvent() {
		return preparationEvent;
	}

	/**
	 * Each setter overwrites its slot, so when createCollection meets two items with the same
	 * phase ID, the later one wins.
	 */
	public void setPreparationEvent(GestureChainedEvent preparationEvent) {
		this.preparationEvent = preparationEvent;
	}

	public GestureChainedEvent getPrestrokeHoldEvent() {
		return prestrokeHoldEvent;
	}

	public void setPrestrokeHoldEvent(GestureChainedEvent prestrokeHoldEvent) {
		this.prestrokeHoldEvent = prestrokeHoldEvent;
	}

	public GestureEvent getTextValueEvent() {
		return textValueEvent;
	}

	public void setTextValueEvent(GestureEvent textValueEvent) {
		this.textValueEvent = textValueEvent;
	}

	public GestureChainedEvent getPoststrokeHoldEvent() {
		return poststrokeHoldEvent;
	}

	public void setPoststrokeHoldEvent(GestureChainedEvent poststrokeHoldEvent) {
		this.poststrokeHoldEvent = poststrokeHoldEvent;
	}

	public GestureChainedEvent getRetractionEvent() {
		return retractionEvent;
	}

	public void setRetractionEvent(GestureChainedEvent retractionEvent) {
		this.retractionEvent = retractionEvent;
	}

	public GestureChainedEvent getRelaxedEvent() {
		return relaxedEvent;
	}

	public void setRelaxedEvent(GestureChainedEvent relaxedEvent) {
		this.relaxedEvent = relaxedEvent;
	}
}
