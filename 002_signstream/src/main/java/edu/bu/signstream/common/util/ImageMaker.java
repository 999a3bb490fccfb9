package edu.bu.signstream.common.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Images drawn in code. PALETTE_ICON is the 16 x 16 SignStream icon that file choosers show for
 * folders holding SignStream files: a painter's palette with four dabs of colour.
 */
public class ImageMaker {

	/**
	 * Built once, when the class is loaded, and shared.
	 */
	public static final Image PALETTE_ICON = makePaletteIcon();

	private ImageMaker() {
	}

	private static Image makePaletteIcon() {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// the board, with its thumb hole
		g.setColor(new Color(0xD9B37A));
		g.fillOval(1, 2, 14, 12);
		g.setColor(new Color(0x8A6A3A));
		g.setStroke(new BasicStroke(1f));
		g.drawOval(1, 2, 14, 12);
		// The Clear composite sets the hole's pixels fully transparent, cutting through both the
		// fill and the outline. SrcOver must be restored before the dabs are drawn, or they would
		// cut holes too.
		g.setComposite(java.awt.AlphaComposite.Clear);
		g.fillOval(9, 9, 3, 3);
		g.setComposite(java.awt.AlphaComposite.SrcOver);

		Color[] paints = { new Color(0xD62828), new Color(0x1D4ED8), new Color(0x16A34A), new Color(0xFACC15) };
		// dabs[i] is the top-left corner of the 3 x 3 dab painted in paints[i], so both arrays
		// must have the same length.
		int[][] dabs = { { 3, 5 }, { 6, 3 }, { 10, 4 }, { 4, 9 } };
		for (int i = 0; i < paints.length; i++) {
			g.setColor(paints[i]);
			g.fillOval(dabs[i][0], dabs[i][1], 3, 3);
		}
		g.dispose();
		return image;
	}
}
