/*
 * Marks entities that can supply a list of SSImage images.
 */
package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.SSImage;

import java.util.List;

public interface ImageEventsEntity {

	public abstract List<SSImage> images();

}
