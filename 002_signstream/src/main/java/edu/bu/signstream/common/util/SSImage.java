/*
 * Pairs an AWT Image with a string id, both set at construction and read via getters.
 */
package edu.bu.signstream.common.util;

import java.awt.Image;

public class SSImage {

  private Image image;
  private String id;

  public SSImage(Image image, String id) {
    this.image = image;
    this.id = id;
  }

  public Image getImage() {
    return this.image;
  }

  public String getID() {
    return this.id;
  }

}
