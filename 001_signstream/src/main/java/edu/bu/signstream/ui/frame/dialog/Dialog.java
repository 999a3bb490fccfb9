/*
 * Base for popups that always open modal, via setModal(true) in the constructor.
 */
package edu.bu.signstream.ui.frame.dialog;

import edu.bu.signstream.ui.popup.Popup;

public abstract class Dialog extends Popup {
  protected Dialog() {
    setModal(true);
  }
}
