/*
 * Shows a column of field labels in a Swing list whose model reads straight from DATA, so the list
 * always shows DATA in its current order. DATA is a copy of the caller's labels, sorted by the
 * current coding scheme. Dragging a row calls move, which reorders DATA, the segment
 * representation's field wrappers and the scheme's field order, then selects the moved label.
 * recreateList reinstalls the cell renderer and repaints the list and the representation, and
 * update re-sorts DATA before doing the same.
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

public class LabelViewCustomFields extends JPanel {
	/** UID required for Serializable classes */
	private static final long serialVersionUID = 1L;

	/**
	 * Drag-reorder helper for the list; its move override is where a dragged row is applied to
	 * DATA and to the field order outside this panel.
	 */
	private LabelViewIndependentItems smoother;

    /**
     * Backing store of the list model. The model fires no change events, so after DATA changes
     * recreateList has to be called to redraw.
     */
    ArrayList <LabelObject> DATA = new ArrayList<LabelObject>();

    JList list;

    boolean updating;
    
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
    public LabelViewCustomFields(ArrayList<LabelObject> data, final SegmentGraphicRepresentation rep, final SegmentControlPanel controlPanel) {
    	
        // Copied, so sorting and drag moves reorder only this panel's own list and not the
        // caller's.
        DATA.addAll(data);
        this.rep = rep;
        this.controlPanel = controlPanel;
        // Runs after controlPanel is assigned, because sorting reaches the coding scheme through
        // it.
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
		        // Both labels are read before the remove/add, because that shift changes what sits
		        // at each index. With [A,B,C] and move(0,2), fromLabel is A and toLabel is C, and
		        // DATA becomes [B,C,A].
		        LabelObject fromLabel = DATA.get(fromIndex);
		        LabelObject toLabel = DATA.get(toIndex);
		        
		        LabelObject o = DATA.remove(fromIndex);
		        DATA.add(toIndex, o);
		        
		        LabelViewCustomFields.this.list.invalidate();
		        LabelViewCustomFields.this.recreateList();
		        // The representation's fields move by the same list indices, while the coding
		        // scheme below is updated by field ID from the two labels captured above.
		        rep.getFieldWrappersCollection().moveField(fromIndex, toIndex);   
		        SS3Field fromField = scheme.getField(fromLabel.getFieldID());
		        SS3Field toField = scheme.getField(toLabel.getFieldID());
		        scheme.moveFieldOrderTo(fromField, toField);

		        // Clears the highlight on every wrapper, so that only the moved label ends up
		        // selected, first in the toolbar and then in the list, which also scrolls it into
		        // view.
		        for (LabelObject obj : DATA) {
			        obj.getWrapper().setSelectedNHighlighted(false);
		        }
		        SS3Singleton.getMediaToolBar().selectLabel(o);
		        LabelViewCustomFields.this.list.setSelectedValue(o, true);
	      	}
    	};

        LabelViewIndependentItems.Listener listener = new LabelViewIndependentItems.Listener(smoother);
        list.addMouseListener(listener);
        list.addMouseMotionListener(listener);
        list.setSelectionBackground(UIPalette.getSelectedWrapperColor());
        list.getSelectionModel().addListSelectionListener(new CustomListSelectionHandler(list, controlPanel, rep, this));
        list.addKeyListener(SS3Singleton.getVideoControlKeyListener());

        recreateList();
        
        setLayout(new BorderLayout());
        add(list, BorderLayout.CENTER);
        rep.setPreferredSize(rep.getPreferredDimension());
	}

    /**
     * Has no body, but update still calls it between sorting and redrawing.
     */
    public void setOrdering() { }
    
    public void recreateList() {
        this.list.setCellRenderer(new DefaultListCellRenderer() {
	        @Override
	        public Component getListCellRendererComponent(JList l, Object value, int index, boolean sel, boolean focus) {
		        Component c = super.getListCellRendererComponent(l, value, index, sel, focus);
		        JLabel label = (JLabel) c;

		        // Each row is 200 pixels wide with the standard cell height, unless it holds a
		        // graph field, in which case the height comes from that graph below.
		        label.setPreferredSize(new Dimension(200, SegmentGraphReprUtil.cellHeight));
		        // Only the first row gets a top line and every row gets a bottom line, so
		        // neighbouring rows share one 1-pixel separator.
		        label.setBorder(BorderFactory.createMatteBorder(index == 0 ? 1 : 0, 0, 1, 0, Palette.AXIS_COLOR));
		        UserInterfaceUtil.setLabelLNF(label);
		        LabelObject object = (LabelObject) value;
		        label.setForeground(Color.black);

		        FieldWrapper wrapper = object.getWrapper();
		        if (wrapper instanceof GraphFieldWrapper) {
			        int height = SegmentGraphReprUtil.getCorrectCellHeight(((GraphFieldWrapper) wrapper).getGraphField());
			        label.setPreferredSize(new Dimension(200, height));
		        }
		        
		        // Even rows are always painted. Odd rows are painted only when their background
		        // differs from the list's, as when selected, and otherwise let the list show
		        // through.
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
    	// Sorts first, because the model shows DATA in whatever order it currently holds.
    	sortData();
    	setOrdering();
    	recreateList();
    }
    
    /**
     * Sorts the data in this list.
     */
    private void sortData() {
    	// Sorts DATA in place with the coding scheme of the control panel's current database.
    	controlPanel.getSignStreamSegmentPanel().getSS3Database().getSS3CodingScheme().sortLabelObjectList(DATA);
    }

}
