package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.locations;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * An image of the signing space on which regions are drawn. Its path is relative to
 * {@link LocationConfig#IMAGE_BASE_PATH}.
 */
public class LocationImage {
	private final String id;
	private final String path;
	private final String dominance;
	private Image image = null;

	public LocationImage(String id, String path, String dominance) {
		this.id = id;
		this.path = path;
		this.dominance = dominance;
	}

	public String getId() {
		return id;
	}

	/**
	 * Loaded on first use. A missing file gives an image without size, as ImageIcon does.
	 */
	public Image getImage() {
		// Cached after the first call, so IMAGE_BASE_PATH must be set before then. A null base
		// path makes File use the path alone.
		if (image == null) {
			image = new ImageIcon(new File(LocationConfig.IMAGE_BASE_PATH, path).getPath()).getImage();
		}
		return image;
	}
}
