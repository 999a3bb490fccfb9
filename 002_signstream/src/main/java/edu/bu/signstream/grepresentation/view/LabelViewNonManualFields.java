/*
 * Lists field labels in a single-selection Swing list whose model reads DATA directly, so rows
 * always follow DATA's current order. DATA is copied from the caller and sorted by the current
 * coding scheme before the list is built. A drag-reorder helper calls move, which keeps DATA, the
 * representation's field wrappers and the scheme's field order in step. A double-click listener
 * and a selection handler are also attached to the list. update re-sorts DATA and then
 * recreateList redraws the list and the representation.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.Palette;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.graphField.GraphFieldWrapper;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class LabelViewNonManualFields extends JPanel {
	private static final long serialVersionUID = 1L;

    /**
     * Drag-reorder helper; its move override applies a dragged row to DATA, the representation and
     * the coding scheme.
     */
    private LabelViewIndependentItems smoother;

    /**
     * Backing store read by the list model. No change events are fired, so any change to it needs
     * recreateList afterwards.
     */
    ArrayList <LabelObject> DATA = new ArrayList<LabelObject>();

    JList list;

    boolean updating = false;
    
    /** The SignStreamSegmentPanel's segmentGraphicRepresentation */
    private SegmentGraphicRepresentation rep;
    private SegmentControlPanel controlPanel;

    /**
     * This is an implementation of a list with cell reordering.
     * 
     * @param data the labels to show
     * @param rep the segment graphic representation
     * @param controlPanel the segment control panel
     */
    public LabelViewNonManualFields(ArrayList<LabelObject> data, SegmentGraphicRepresentation rep, SegmentControlPanel controlPanel) {
    	
        // Takes a copy of the caller's labels, so later sorting and moves leave the caller's list
        // in its own order.
        DATA.addAll(data);
        this.rep = rep;
        this.controlPanel = controlPanel;
        // Must follow the controlPanel assignment, since sorting goes through controlPanel to the
        // coding scheme.
        sortData();

        this.list  = new JList(new AbstractListModel() {
        	public int getSize() {
        		return DATA.size();
        	}
        	public Object getElementAt(int index) {
        		return DATA.get(index);
        	}
        });
        list.setBackground(UIPalette.getBackground());

        smoother = new LabelViewIndependentItems(list) {
	        protected void move(int fromIndex, int toIndex) {
		        SS3Database currentDb = controlPanel.getSignStreamSegmentPanel().getSS3Database();
		        SS3CodingScheme scheme = currentDb.getSS3CodingScheme();
		        // Captured before the remove/add shifts the indices. For [A,B,C] and move(2,0),
		        // fromLabel is C and toLabel is A, and DATA becomes [C,A,B].
		        LabelObject fromLabel = DATA.get(fromIndex);
		        LabelObject toLabel = DATA.get(toIndex);
		        
		        LabelObject o = DATA.remove(fromIndex);
		        DATA.add(toIndex, o);
		        
		        LabelViewNonManualFields.this.list.invalidate();
		        LabelViewNonManualFields.this.recreateList();
		        // Reuses the list indices for the representation, but the scheme below is
		        // reordered by the field IDs of the two captured labels.
		        rep.getFieldWrappersCollection().moveField(fromIndex, toIndex);   
		        SS3Field fromField = scheme.getField(fromLabel.getFieldID());
		        SS3Field toField = scheme.getField(toLabel.getFieldID());
		        scheme.moveFieldOrderTo(fromField, toField);

		        // Unhighlights every wrapper, so the moved label is the only one selected
		        // afterwards, in the toolbar and in the list, which scrolls to it.
		        for (LabelObject obj : DATA) {
			        obj.getWrapper().setSelectedNHighlighted(false);
		        }
		        SS3Singleton.getMediaToolBar().selectLabel(o);
		        LabelViewNonManualFields.this.list.setSelectedValue(o, true);
	      	}
    	};

        // Gets the list's mouse events, alongside the drag-reorder listener added next.
        GraphLabelDoubleClickListener graphListener = new GraphLabelDoubleClickListener(this, rep);
        list.addMouseListener(graphListener);
        
        LabelViewIndependentItems.Listener listener = new LabelViewIndependentItems.Listener(smoother);
        list.addMouseListener(listener);
        list.addMouseMotionListener(listener);
        list.setSelectionBackground(UIPalette.getSelectedWrapperColor());
        // Allows only one label to be selected at a time, which fits move selecting just the moved
        // label.
        list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.getSelectionModel().addListSelectionListener(new ListSelectionHandler(list, controlPanel, rep, this));
        list.addKeyListener(SS3Singleton.getVideoControlKeyListener());

        recreateList();
        setLayout(new BorderLayout());
        add(list, BorderLayout.CENTER);
        rep.setPreferredSize(rep.getPreferredDimension());
	}

    public void recreateList() {
        this.list.setCellRenderer(new DefaultListCellRenderer() {
	        @Override
	        public Component getListCellRendererComponent(JList l, Object value, int index, boolean sel, boolean focus) {
		        Component c = super.getListCellRendererComponent(l, value, index, sel, focus);
		        JLabel label = (JLabel) c;

		        // Rows are 200 pixels wide with the standard height. A graph field's row instead
		        // takes its height from that graph just below.
		        label.setPreferredSize(new Dimension(200, SegmentGraphReprUtil.cellHeight));
		        // The top line is drawn only on row 0 and a bottom line on every row, so two
		        // adjacent rows share a single separator.
		        label.setBorder(BorderFactory.createMatteBorder(index == 0 ? 1 : 0, 0, 1, 0, Palette.AXIS_COLOR));
		        UserInterfaceUtil.setLabelLNF(label);
		        LabelObject object = (LabelObject) value;
		        label.setForeground(Color.black);

		        FieldWrapper wrapper = object.getWrapper();
		        if (wrapper instanceof GraphFieldWrapper) {
			        int height = SegmentGraphReprUtil.getCorrectCellHeight(((GraphFieldWrapper) wrapper).getGraphField());
			        label.setPreferredSize(new Dimension(200, height));
		        }
		        
		        // Even rows always paint their background. Odd rows paint only a background that
		        // differs from the list's, such as the selection colour, and otherwise stay
		        // transparent.
		        if (index % 2 == 0) {
		        	((JComponent) c).setOpaque(true); 
		        } else {
		        	((JComponent) c).setOpaque(!c.getBackground().equals(l.getBackground()));
		        }
		        
		        return c;
	        }
        });
        list.revalidate();
        list.repaint();
        rep.repaint();
    }

    /**
     * For the label view, this gets the list view.
     * @return LabelViewIndependentItems the LabelViewIndependentItems that this label is a part of.
     */
    public LabelViewIndependentItems getLabelViewIndependentItems() {
    	return smoother;
    }

    /** 
     * Updates the data in this list.
     */
    public void update() {
    	// Sorting comes before redrawing because the model displays DATA exactly as ordered.
    	sortData();
    	recreateList();
    }
    
    /**
     * Sorts the data in this list.
     */
    private void sortData() {
    	// Reorders DATA in place using the coding scheme of the control panel's current database.
    	controlPanel.getSignStreamSegmentPanel().getSS3Database().getSS3CodingScheme().sortLabelObjectList(DATA);
    }

}
