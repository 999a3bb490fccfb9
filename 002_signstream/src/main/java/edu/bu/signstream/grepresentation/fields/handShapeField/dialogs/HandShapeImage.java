package edu.bu.signstream.grepresentation.fields.handShapeField.dialogs;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldTypeImg;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * A handshape value together with its picture. The picture is the coding scheme's IMG whose ID is
 * the value's IID, read from the resources folder; a value without such an IMG gets the "not
 * indicated" picture.
 */
public class HandShapeImage {
	private final SS3FieldValue value;
	private final SS3CodingScheme codingScheme;
	private Image image = null;

	public HandShapeImage(SS3FieldValue value, SS3CodingScheme codingScheme) {
		this.value = value;
		this.codingScheme = codingScheme;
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
			SS3FieldTypeImg img = value.getIid() == null ? null : codingScheme.getImage(value.getIid());
			if (img == null) {
				img = codingScheme.getImage(Util.DNI_HANDSHAPE_IMAGE_ID);
			}
			if (img != null && img.getPath1() != null) {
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
