package edu.bu.signstream.grepresentation.fields;

import edu.bu.signstream.common.util.SSImage;
import edu.bu.signstream.time.Interval;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Painting logic that visually represents an ImageEventsEntity.
 */
public class ImageEventsEntityPainter {
    private static final int W_IMAGE = 40; // image width in pixels
    private static final int H_IMAGE = 24; // image height in pixels
    private static final int W_PAD = 0; // padding between images
    private static final int W_RECT = 3; // width (in image sequence) of rectangle
    private static final int DY_IMAGE = H_IMAGE / 2;
    private static final int DY_CAP = 4;

    /**
     * Lays out the entity's images along a horizontal strip from t0 to t1, falling back from full
     * images to thin rectangles as the strip gets narrower. With an empty image list the strip is
     * still drawn but images.get(0) in the fallback branches throws.
     */
    public static <T extends EventsEntity & ImageEventsEntity> void paint(Graphics2D g, int y, int h, T entity) {
        
        List<SSImage> SSImages = entity.images();
        int n = SSImages.size();
        
        // Elimniate non-distinct images
        if(n == 2) {
        	SSImage i1 = SSImages.get(0);
        	SSImage i2 = SSImages.get(1);
        	if(i1 != null) {
        		if(i2 != null) {
        			if(i1.getID().equals(i2.getID())) {
        				n = 1;
        				SSImages.remove(1);
        			}
        		}
        	}
        }
        
        // An image that is null maps to null here; image() and rect() then draw nothing for it. A
        // null SSImage entry would throw in getImage().
        List<Image> images = SSImages.stream().map(i -> i.getImage()).collect(Collectors.toList());
        Interval interval = entity.interval();
        double x0 = interval.t0.as(TimeUnit.COORDINATE);
        double x1 = interval.t1.as(TimeUnit.COORDINATE);

        double w = x1 - x0;

        // Draw the strip at the center of the entity
        //
        g.setColor(entity.color());

        // Vertical centre of the row; images are centred on it by DY_IMAGE.
        int base = y + h / 2;
        g.drawLine((int) Math.round(x0), base, (int) Math.round(x1), base);
        g.drawLine((int) Math.round(x0), base + DY_CAP, (int) Math.round(x0), base - DY_CAP);
        g.drawLine((int) Math.round(x1), base + DY_CAP, (int) Math.round(x1), base - DY_CAP);

        // Point
        //
        if (n == 1 && x0 == x1) {
            // draw segment
            image(g, images.get(0), x0 + w / 2d - W_IMAGE / 2d, base);

        } else

        // Length one interval
        //
        if (n == 1 && w < W_IMAGE) {
            // draw segment
            rect(g, images.get(0), x0 + w / 2d, base);
        } else if (n == 1 && w < W_IMAGE * 2) {
            // draw segment
            image(g, images.get(0), x0 + w / 2d - W_IMAGE / 2d, base);
        } else {

            // If only one image, duplicate it
            if (n == 1) {
                // Duplicating the single image lets the general cases draw it at both ends, so n
                // is 2 from here on and n - 1 is never zero.
                n++;
                images.add(images.get(0));
            }

            // Case 1: Images and padding
            // Draw images at beginning, end, and as many inner parts as possible
            //
            if (w > n * W_IMAGE + (n - 1) * W_PAD) {

                // Draw segment
                image(g, images.get(0), x0, base); // left-aligned
                double dx = (w - W_IMAGE) / (n - 1);
                for (int i = 1; i < n - 1; i++) {
                    image(g, images.get(i), x0 + i * dx, base);
                }
                image(g, images.get(n - 1), x1 - W_IMAGE, base); // right-aligned
            }

            // Case 2: Images and rectangles
            // Draw as many images as possible
            //
            else if (w > 2 * W_IMAGE + (n - 1) * W_PAD + (n - 2) * W_RECT) {

                // Draw segment
                image(g, images.get(0), x0, base); // left-aligned
                double dx = (w - 2 * W_IMAGE) / (n - 1);
                for (int i = 1; i < n - 1; i++) {
                    rect(g, images.get(i), x0 + W_IMAGE + i * dx, base);
                }
                image(g, images.get(n - 1), x1 - W_IMAGE, base); // right-aligned
            }

            // Case 3: One image and rectangles
            // Draw one image (at the beginning) and as many rectangles as possible
            //
            else if (w > W_IMAGE + (n - 1) * W_PAD + (n - 1) * W_RECT) {

                // Draw segment
                image(g, images.get(0), x0, base); // left-aligned
                double dx = (w - W_IMAGE) / (n - 1);
                for (int i = 1; i < n; i++) {
                    rect(g, images.get(i), x0 + W_IMAGE - W_RECT + i * dx, base);
                }
            }

            // Case 4: Rectangles only
            // Draw as many rectangles as possible
            //
            else if (w > n * W_RECT + (n - 1) * W_PAD) {

                // Draw segment
                rect(g, images.get(0), x0 + 1, base); // left-aligned
                double dx = w / (n - 1);
                for (int i = 1; i < n - 1; i++) {
                    rect(g, images.get(i), x0 + i * dx, base);
                }
                rect(g, images.get(n - 1), x1 - W_RECT, base); // right-aligned
            }
        }
    }

    /*
     * Draw image i at (x, y)
     */
    private static void image(Graphics2D g, Image i, double x, int y) {
        // The frame uses the image's own size, not W_IMAGE, so the layout assumes images are
        // W_IMAGE by H_IMAGE.
        if (i == null)
            return;
        int X = (int) Math.round(x);
        g.drawImage(i, X, y - DY_IMAGE, Color.WHITE, null);
        g.drawRect(X, y - DY_IMAGE, i.getWidth(null), i.getHeight(null));
    }

    private static void rect(Graphics2D g, Image i, double x, int y) {
        if (i == null)
            return;
        // Width W_RECT - 1 because drawRect covers width + 1 pixels, giving a W_RECT-pixel
        // outline.
        g.drawRect((int) Math.round(x), y - DY_IMAGE, W_RECT - 1, H_IMAGE);
    }
}
