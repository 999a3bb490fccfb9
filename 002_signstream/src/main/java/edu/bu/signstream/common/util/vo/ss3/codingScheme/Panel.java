package edu.bu.signstream.common.util.vo.ss3.codingScheme;

/**
 * A panel of fields that view modes show or hide together. Panels are equal when their IDs are.
 */
public class Panel {

	public final String id, label;

	public Panel(String id, String label) {
		this.id = id;
		this.label = label;
	}

	@Override
	public boolean equals(Object obj) {
		// The label is ignored, so two panels with one ID and different labels are equal.
		return obj instanceof Panel && ((Panel) obj).id.equals(id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals, so panels work as HashMap keys and HashSet members.
		return id.hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}
