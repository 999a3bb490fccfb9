/*
 * Deletes a chained events entity after the user confirms in a small popup, and blocks the
 * application while the popup is up. Before the popup appears, it discards the changes in any
 * visible morphological phonological info dialog that shows this entity, or shows an entity whose
 * dependent gloss is this one, even if the user then cancels. Proceed removes the entity from its
 * field. For a gloss entity, the helper then unlinks compounds and deletes the dependent hand,
 * hand shape, location and sign type entities, and the same cleanup runs on its dependent gloss
 * entity. Views are then refreshed and the collection is marked changed.
 */
package edu.bu.signstream.grepresentation.fields.nonManualField.mouseDelegateListeners;

import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.grepresentation.fields.glossField.GlossChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.glossField.dialog.associatedFields.MorphologicalPhonologicalInfoDialog;
import edu.bu.signstream.grepresentation.fields.handShapeField.HandShapeEntity;
import edu.bu.signstream.grepresentation.fields.locationField.LocationEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.signTypeField.SignTypeEntity;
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

/**
 * <p>Defines the behavior of the delete action performed on chained events entities.</p>
 * <p>If the morphological phonological info dialog is open for the entity being deleted, its
 * changes are discarded.</p>
 * <p>For gloss entities, the dependent non dominant gloss entity (if any) and the dependent
 * entities are removed as well.</p>
 */
public class DeleteActionListener implements ActionListener {
    
    /**
     * Entity to delete. The Proceed handler reads this field when it is clicked, so calling
     * setChainedEventsEntity while the popup is open changes which entity gets deleted.
     */
    private  ChainedEventsEntity  entity = null;
    
    public void setChainedEventsEntity( ChainedEventsEntity entity ) {
        this.entity = entity;
    }

    public void actionPerformed(ActionEvent e) {
        MorphologicalPhonologicalInfoDialog dialog = SS3Singleton.getNonManuelFieldDialogs().getMorphologicalPhonologicalInfoDialog();
        if (dialog != null && dialog.isVisible() &&
                (entity.equals( dialog.getCurrentGlossEntity()) || entity.equals( dialog.getCurrentGlossEntity().getDependentGlossEntity()))) {
            // Discard pending changes in the open dialog for this entity.
            dialog.discardChanges();
        }

        final SS3SignStreamApplication app = SS3Singleton.getSignStreamApplication();

        // Layout: the message spans three columns in row 0 and a blank label spaces row 1. Row 3
        // holds a blank label, then Proceed and Cancel anchored right in columns 1 and 2.
        final JPopupMenu popup = new JPopupMenu();
            JLabel msgLabel = new JLabel("Are you sure you want to delete selected entity?");
            UserInterfaceUtil.setLabelLNF( msgLabel);

            JButton okBtn = new JButton("Proceed");
            JButton cancelBtn = new JButton("Cancel");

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

            // Cancel only hides the popup and unblocks the application; the dialog discard above
            // is not undone.
            cancelBtn.addActionListener( new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                            popup.setVisible(false);
                            app.unblock();
                        }
                    });
            okBtn.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try{
                    // The entity leaves its own field first. Gloss cleanup then runs on it, and on
                    // its dependent gloss entity, which is also deleted from its own field before
                    // its helper call.
                    entity.getField().deleteEntity(entity);
                    if (entity instanceof GlossChainedEventsEntity) {

                         GlossChainedEventsEntity glossChainedEventsEntity = (GlossChainedEventsEntity)entity;
                        deleteGlossChainedEventsEntity(glossChainedEventsEntity);

                        // Removes the related non dominant entity, if any
                        GlossChainedEventsEntity depGlossChainedEventsEntity = glossChainedEventsEntity.getDependentGlossEntity();
                        if (depGlossChainedEventsEntity != null) {
                            depGlossChainedEventsEntity.getField().deleteEntity(depGlossChainedEventsEntity);
                            
                            deleteGlossChainedEventsEntity(depGlossChainedEventsEntity);
                        }
                    }
                    // Refreshes run only after all deletions: the selected field, the application
                    // window, the utterance lists, and the field panel of the deleted entity's
                    // segment.
                    SS3Singleton.getMediaToolBar(null).selectedField().repaint();
                    SS3Singleton.getSignStreamApplication().repaint();
                    SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
                    SS3Singleton.getSignStreamApplication().getSignStreamSegmentPanel().getUtteranceView().updateUtteranceLists();
                    SS3Singleton.getMediaToolBar().segmentPanel().getUtteranceView()
                            .getSegmentTemplate(entity.getField().getSegmentID()).getNonmanView().getCSFieldDialog().getCSFieldPanel().showAllFieldsCurrentUtterance();
                }
                catch(java.lang.NullPointerException ex){
                    // A NullPointerException from any step is logged at WARNING level and the
                    // later steps are skipped; deletions already made remain.
                    SS3SignStreamApplication.logger.log( Level.WARNING, ex.getMessage());
                    popup.setVisible( false);
                }
                // Reached after success or after a caught NullPointerException, so in both cases
                // the popup closes and the application unblocks.
                popup.setVisible( false);
                app.unblock();
            }
        });

        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            // Any hide, including one caused by the application's focus-loss handling, also
            // unblocks, so unblock can run more than once for one popup.
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                app.unblock();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        // The popup size is the panel's preferred size padded by 30 pixels in width and 20 in
        // height; a 300 by 60 panel gives a 330 by 80 popup.
        final int width = msgPanel.getPreferredSize().width + 30;
        final int height = msgPanel.getPreferredSize().height + 20;
        popup.add(msgPanel);
        popup.setPopupSize(new Dimension(width, height));
 
        popup.setLocation(250, 250);
        popup.setVisible(true);
        // After the popup is shown, it is registered for the application's focus-loss handling,
        // Proceed gets focus once pending events run, and the application is blocked last.
        SS3Singleton.getSignStreamApplication().forcePopupInvisibleOnWindowLostFocus(popup);
        SwingUtilities.invokeLater( okBtn::requestFocus);
        app.block();
    }

    /**
     * <p>Removes all entities depending on the given glossChainedEventsEntity and clears its
     * compound links.</p>
     * @param glossChainedEventsEntity
     *      the entity to delete dependent entities for.
     */
    private void deleteGlossChainedEventsEntity(GlossChainedEventsEntity glossChainedEventsEntity) {
        // Removes entities that depend on the given one.
        ChainedEventsEntity dependentHandEntity = glossChainedEventsEntity.getDependentHandEntity();
        // All four dependents are read up front; any that is null is skipped when deleting below.
        HandShapeEntity dependentHandShapeEntity = glossChainedEventsEntity.getDependentHandShapeEntity();
        SignTypeEntity dependentSignTypeEntity = glossChainedEventsEntity.getDependentSignTypeEntity();
        LocationEntity dependentLocationEntity = glossChainedEventsEntity.getDependentLocationEntity();
        // A start compound is unlinked on both sides, which expects a previous entity whenever
        // isStartCompound is true; the end compound likewise expects a next entity.
        if (glossChainedEventsEntity.isStartCompound()) {
            glossChainedEventsEntity.getPreviousEntity().setEndCompound(null);
            glossChainedEventsEntity.setStartCompound(null);
        }
        if (glossChainedEventsEntity.isEndCompound()) {
            glossChainedEventsEntity.getNextEntity().setStartCompound(null);
            glossChainedEventsEntity.setEndCompound(null);
        }
        // Each dependent is deleted through its own field rather than through the gloss entity's
        // field.
        if (dependentHandEntity != null) {
            dependentHandEntity.getField().deleteEntity(dependentHandEntity);
        }
        if (dependentHandShapeEntity != null) {
            dependentHandShapeEntity.getField().deleteEntity(dependentHandShapeEntity);
        }
        if (dependentLocationEntity != null) {
            dependentLocationEntity.getField().deleteEntity(dependentLocationEntity);
        }
        if (dependentSignTypeEntity != null) {
            dependentSignTypeEntity.getField().deleteEntity(dependentSignTypeEntity);
        }
    }
    
}
