package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.time.Time;

/**
 * One sample of a graph file: the value of a field at a time.
 */
public class GraphFileRow {
	/**
	 * All fields are final and set once by the constructor.
	 */
	public final Time time;
	public final double value;
	public final String fieldID;
	public final String fieldName;

	public GraphFileRow(Time time, double value, String fieldID, String fieldName) {
		this.time = time;
		this.value = value;
		this.fieldID = fieldID;
		this.fieldName = fieldName;
	}

	@Override
	public String toString() {
		return "GraphFileRow: " + fieldID + " (" + fieldName + ") = " + value + " at " + time;
	}
}
