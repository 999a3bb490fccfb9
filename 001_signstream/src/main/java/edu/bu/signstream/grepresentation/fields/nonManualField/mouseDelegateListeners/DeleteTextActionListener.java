/*
 * Asks for confirmation in a popup. On Proceed, it deletes one text object from its entered text,
 * marks the collection changed, repaints the supplied panel, closes the popup and refreshes the
 * field panel of the gloss field's segment. The popup is placed horizontally at the text's start
 * coordinate. Unlike the chained entity delete, this listener does not block the application while
 * the popup is shown.
 */
package edu.bu.signstream.grepresentation.fields.nonManualField.mouseDelegateListeners;

import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.grepresentation.fields.glossField.EnteredText;
import edu.bu.signstream.grepresentation.fields.glossField.Text;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class DeleteTextActionListener implements ActionListener {
    /**
     * The text, its owning entered text and the panel to repaint are fixed by the constructor, so
     * each listener serves one text.
     */
    private Text textToDelete = null;
    private EnteredText enteredText = null;
    private JPanel panel = null;

    public DeleteTextActionListener(Text textToDelete, EnteredText enteredText, JPanel panel) {
        this.textToDelete = textToDelete;
        this.enteredText = enteredText;
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // Same grid as the entity delete popup: the message spans three columns, then a blank
        // spacer row, then Proceed and Cancel anchored right in row 3.
        final JPopupMenu popup = new JPopupMenu();
        JLabel msgLabel = new JLabel("Are you sure you want to delete the object?");
        UserInterfaceUtil.setLabelLNF( msgLabel );
        JButton okBtn = new JButton( "Proceed");
        JButton cancelBtn = new JButton( "Cancel");
        final JPanel msgPanel = new JPanel();
        GridBagConstraints gbc = new GridBagConstraints();
        msgPanel.setLayout(new GridBagLayout());
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 3;
        gbc.gridx = 0;
        gbc.gridy = 0;
        msgPanel.add(msgLabel, gbc);
        gbc.gridy = 1;
        gbc.gridx = 1;
        msgPanel.add( new JLabel(" "), gbc);
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridy = 3;
        gbc.gridx = 0;
        msgPanel.add( new JLabel(" "), gbc);
        gbc.gridx = 1;
        msgPanel.add( okBtn, gbc);
        gbc.gridx = 2;
        msgPanel.add( cancelBtn, gbc);

        cancelBtn.addActionListener( new ActionListener(){
                    public void actionPerformed(ActionEvent e){
                        // Cancel just hides the popup; nothing has been changed at that point.
                        popup.setVisible(false);
                    }
                });
        okBtn.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Deletion and the dirty flag come before the repaint, so the panel draws the text
                // as already gone; the field panel refresh runs after the popup hides.
                enteredText.deleteText(textToDelete);
                SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated( true);
                panel.repaint();
                popup.setVisible( false);
                SS3Singleton.getMediaToolBar().segmentPanel().getUtteranceView()
                        .getSegmentTemplate(enteredText.getGlossField().getSegmentID()).getNonmanView()
                        .getCSFieldDialog().getCSFieldPanel().showAllFieldsCurrentUtterance();
            }
        });

        // Give the Proceed button the initial focus
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                okBtn.requestFocus();
            }
        });

        // Padded by 30 pixels in width and 20 in height over the panel's preferred size.
        final int width = msgPanel.getPreferredSize().width + 30;
        final int height = msgPanel.getPreferredSize().height + 20;
        popup.add( msgPanel);
        popup.setPopupSize(new Dimension(width, height));
        // The x position is the text's start coordinate narrowed to int, so any fractional part is
        // truncated; y is fixed at 200.
        popup.setLocation( ( int)textToDelete.getStartCoord(), 200);
        popup.setVisible( true);
        // Registers the popup with the application's focus-loss handling after it is shown.
        SS3Singleton.getSignStreamApplication().forcePopupInvisibleOnWindowLostFocus( popup);
    }
}
