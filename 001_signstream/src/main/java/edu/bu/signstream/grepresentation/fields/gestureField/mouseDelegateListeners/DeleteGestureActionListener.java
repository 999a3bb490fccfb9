/*
 * Asks for confirmation and then deletes a gesture-field entity. actionPerformed first drops
 * pending GestureInfoDialog edits that concern the entity. It then shows a popup with a message
 * and two buttons while the application is blocked. Proceed removes the entity from its field. For
 * a GestureEventsEntity, it also removes the dependents through deleteGestureEventsEntity, and
 * then does the same for its dependent gesture entity. Afterwards it refreshes the views.
 * setChainedEventsEntity must be called before an action fires, because every path dereferences
 * the stored entity.
 */
package edu.bu.signstream.grepresentation.fields.gestureField.mouseDelegateListeners;

import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.grepresentation.fields.apexField.ApexChainedApexEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.GestureEventsEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.dialog.GestureInfoDialog;
import edu.bu.signstream.grepresentation.fields.gestureField.handshapes.GestureHandShapeEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.locationField.GestureLocationEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.orientationField.GestureOrientationEntity;
import edu.bu.signstream.grepresentation.fields.gestureField.signTypeField.GestureTypeEntity;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DeleteGestureActionListener implements ActionListener
{

    /**
     * The button listeners read this field when they fire, not when the popup is built, so
     * replacing it while a popup is open changes what Proceed deletes.
     */
    private GestureChainedEventsEntity entity = null;

    public void setChainedEventsEntity(GestureChainedEventsEntity entity)
    {
        this.entity = entity;
    }

    public void actionPerformed(ActionEvent e)
    {

        // Edits are discarded only when the dialog is showing and is editing either this entity or
        // the dialog entity's dependent gesture.
        GestureInfoDialog dialog = SS3Singleton.getGestureFieldDialogs().getGestureInfoDialog();
        if (dialog != null && dialog.isVisible() && (entity.equals(dialog.getCurrentGestureEntity())
                || entity.equals(dialog.getCurrentGestureEntity().getDependentGestureEntity())))
            dialog.discardChanges();

        final SS3SignStreamApplication app = SS3Singleton.getSignStreamApplication();
        final JPopupMenu popup = new JPopupMenu();

        JLabel msgLabel = new JLabel("Are you sure you want to delete selected entity?");
        UserInterfaceUtil.setLabelLNF(msgLabel);
        JButton okBtn = new JButton("Proceed");
        JButton cancelBtn = new JButton("Cancel");

        JPanel msgPanel = new JPanel();
        GridBagConstraints gbc = new GridBagConstraints();
        msgPanel.setLayout(new GridBagLayout());

        // Row 0 holds the message across three columns and row 1 is a blank spacer. Row 3 has a
        // blank cell in column 0, so the two buttons land in columns 1 and 2.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = 3;
        gbc.gridx = 0;
        gbc.gridy = 0;
        msgPanel.add(msgLabel, gbc);
        gbc.gridy = 1;
        gbc.gridx = 1;
        msgPanel.add(new JLabel(" "), gbc);

        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridy = 3;
        gbc.gridx = 0;
        msgPanel.add(new JLabel(" "), gbc);
        gbc.gridx = 1;
        msgPanel.add(okBtn, gbc);
        gbc.gridx = 2;
        msgPanel.add(cancelBtn, gbc);

        // Cancel only hides the popup and releases the block set at the end of actionPerformed, so
        // nothing is deleted.
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                popup.setVisible(false);
                app.unblock();
            }
        });

        okBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    // The entity is removed from its own field first. The cascade runs only for a
                    // GestureEventsEntity: it clears compound links and dependents, then removes
                    // the dependent gesture entity and that entity's dependents the same way.
                    entity.getField().deleteEntity(entity);
                    if (entity instanceof GestureEventsEntity)
                    {
                        GestureEventsEntity glossChainedEventsEntity = (GestureEventsEntity) entity;
                        deleteGestureEventsEntity(glossChainedEventsEntity);
                        GestureEventsEntity depGlossChainedEventsEntity
                                = glossChainedEventsEntity.getDependentGestureEntity();
                        if (depGlossChainedEventsEntity != null)
                        {
                            depGlossChainedEventsEntity.getField().deleteEntity(depGlossChainedEventsEntity);
                            deleteGestureEventsEntity(depGlossChainedEventsEntity);
                        }
                    }
                    // need update now
                    SS3Singleton.getMediaToolBar(null).selectedField().repaint();
                    SS3Singleton.getSignStreamApplication().repaint();
                    // Flags the loaded collection as changed and rebuilds the utterance lists so
                    // they no longer show the removed entity.
                    SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
                    SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getUtteranceView()
                            .updateUtteranceLists();
                }
                catch (NullPointerException ex)
                {
                    // A NullPointerException raised in the deletion block is printed, logged as a
                    // warning and hides the popup. Execution then continues to the field-panel
                    // refresh below.
                    ex.printStackTrace();
                    SS3Singleton.getSignStreamApplication();
                    SS3SignStreamApplication.logger.log(Level.WARNING, ex.getMessage());
                    popup.setVisible(false);
                }
                // This runs whether or not the deletion block completed, and refreshes the field
                // panel of the segment that the entity's field belongs to.
                SS3Singleton.getMediaToolBar()
                        .segmentPanel()
                        .getUtteranceView()
                        .getSegmentTemplate(entity.getField().getSegmentID())
                        .getNonmanView()
                        .getCSFieldDialog()
                        .getCSFieldPanel()
                        .showAllFieldsCurrentUtterance();

                popup.setVisible(false);
                app.unblock();
            }
        });

        // Hiding the popup by any route, including the window losing focus, fires
        // popupMenuWillBecomeInvisible, and that call releases the application block.
        popup.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuCanceled(PopupMenuEvent arg0)
            {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0)
            {
                app.unblock();
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent arg0)
            {
            }
        });
        // The popup is padded 30 pixels wider and 20 taller than the panel's preferred size, so a
        // 300 by 60 panel gives a 330 by 80 popup.
        int width = msgPanel.getPreferredSize().width + 10 * 3;
        int height = msgPanel.getPreferredSize().height + 10 * 2;
        popup.add(msgPanel);
        popup.setPopupSize(new Dimension(width, height));
        popup.setLocation(250, 250);
        popup.setVisible(true);
        SS3Singleton.getSignStreamApplication().forcePopupInvisibleOnWindowLostFocus(popup);
        // The focus request is queued with invokeLater so it runs after the popup has been shown.
        SwingUtilities.invokeLater(okBtn::requestFocus);
        app.block();
    }

    /**
     * Cleans up around one gesture. It clears compound links on both sides, then deletes the
     * dependent apex, hand, hand shape, orientation, location and gesture type entities from their
     * own fields, each only if present.
     */
    private void deleteGestureEventsEntity(GestureEventsEntity gestureChainedEventsEntity)
    {
        ApexChainedApexEventsEntity dependentApexEntity = gestureChainedEventsEntity.getDependentApexEntity();
        GestureChainedEventsEntity dependentHandEntity = gestureChainedEventsEntity.getDependentHandEntity();
        GestureHandShapeEntity dependentHandShapeEntity = gestureChainedEventsEntity.getDependentHandShapeEntity();
        GestureTypeEntity dependentGestureTypeEntity = gestureChainedEventsEntity.getDependentGestureTypeEntity();
        GestureOrientationEntity dependentOrientationEntity = gestureChainedEventsEntity.getDependentOrientationEntity();
        GestureLocationEntity dependentLocationEntity = gestureChainedEventsEntity.getDependentLocationEntity();

        // A gesture that starts a compound clears the previous entity's end mark. A gesture that
        // ends one clears the next entity's start mark.
        if (gestureChainedEventsEntity.isStartCompound())
        {
            gestureChainedEventsEntity.getPreviousEntity().setEndCompound(null);
            gestureChainedEventsEntity.setStartCompound(null);
        }
        if (gestureChainedEventsEntity.isEndCompound())
        {
            gestureChainedEventsEntity.getNextEntity().setStartCompound(null);
            gestureChainedEventsEntity.setEndCompound(null);
        }

        if (dependentApexEntity != null)
            dependentApexEntity.getField().deleteEntity(dependentApexEntity);
        if (dependentHandEntity != null)
            dependentHandEntity.getField().deleteEntity(dependentHandEntity);
        if (dependentHandShapeEntity != null)
            dependentHandShapeEntity.getField().deleteEntity(dependentHandShapeEntity);
        if (dependentOrientationEntity != null)
            dependentOrientationEntity.getField().deleteEntity(dependentOrientationEntity);
        if (dependentLocationEntity != null)
            dependentLocationEntity.getField().deleteEntity(dependentLocationEntity);
        if (dependentGestureTypeEntity != null)
            dependentGestureTypeEntity.getField().deleteEntity(dependentGestureTypeEntity);
    }
}
