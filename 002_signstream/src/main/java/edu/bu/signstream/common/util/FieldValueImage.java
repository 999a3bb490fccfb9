package edu.bu.signstream.common.util;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldTypeImg;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * A coding-scheme value together with its picture. The picture is the coding scheme's IMG whose ID
 * is the value's IID, read from the resources folder; a value without such an IMG gets the "not
 * indicated" picture.
 */
public abstract class FieldValueImage {
	private final SS3FieldValue value;
	private final SS3CodingScheme codingScheme;
	private final String notIndicatedImageID;
	/**
	 * Null also stands for "nothing found", so a value with no picture is looked up again on every
	 * call.
	 */
	private Image image = null;

	protected FieldValueImage(SS3FieldValue value, SS3CodingScheme codingScheme, String notIndicatedImageID) {
		this.value = value;
		this.codingScheme = codingScheme;
		this.notIndicatedImageID = notIndicatedImageID;
	}

	public SS3FieldValue getSS3FieldValue() {
		return value;
	}

	/**
	 * Loaded on first use; null when neither the value's IMG nor the "not indicated" IMG exists.
	 * A listed file that is missing gives an image without size, as ImageIcon does.
	 */
	public Image getImage() {
		if (image == null) {
			// A value without an IID goes straight to the "not indicated" IMG.
			SS3FieldTypeImg img = value.getIid() == null ? null : codingScheme.getImage(value.getIid());
			if (img == null) {
				img = codingScheme.getImage(notIndicatedImageID);
			}
			// An IMG with no path1 leaves the image null, as if there were no IMG.
			if (img != null && img.getPath1() != null) {
				// path1 is taken relative to the resources folder.
				image = new ImageIcon(new File(SSResources.resourcesPath, img.getPath1()).getPath()).getImage();
			}
		}
		return image;
	}

	@Override
	public String toString() {
		return value.getLabelOrName();
	}
}
