package edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;

/**
 * A handshape icon of fixed size, so that the labels of a palette line up. The image is scaled to
 * fit and centred; a missing image leaves the icon blank.
 */
public class SameWidhtIcon implements Icon {
	public static final int WIDTH = 32;
	public static final int HEIGHT = 32;

	private final Image image;

	public SameWidhtIcon(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	@Override
	public int getIconWidth() {
		return WIDTH;
	}

	@Override
	public int getIconHeight() {
		return HEIGHT;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (image == null) {
			return;
		}
		int w = image.getWidth(c);
		int h = image.getHeight(c);
		// Width or height is -1 while the image is not yet loaded, and nothing is drawn in that
		// case.
		if (w <= 0 || h <= 0) {
			return;
		}
		// The smaller ratio keeps the aspect. For a 64x48 image, scale = min(0.5, 0.667) = 0.5,
		// giving 32x24 drawn 4 pixels down from y.
		double scale = Math.min((double) WIDTH / w, (double) HEIGHT / h);
		int sw = (int) Math.round(w * scale);
		int sh = (int) Math.round(h * scale);
		g.drawImage(image, x + (WIDTH - sw) / 2, y + (HEIGHT - sh) / 2, sw, sh, c);
	}
}
