/*
 * Builds a Swing tree from a segment's presentation label object and keeps the field wrappers in
 * the DatabaseView in step with it. The first child becomes a time-period node at root index 0,
 * and each later child becomes a partition node whose own children are added as leaves. Expanding
 * or collapsing a node shows or hides the field wrappers of its direct children and repaints the
 * view. A selection change looks up the current excerpt in the navigation panel's tree. While
 * Backspace or Delete is held, a selection change removes the selected node from the model.
 * populateTree discards and rebuilds the whole panel on each call, while the move methods reorder
 * siblings in place and keep the selection and expansion.
 */
package edu.bu.signstream.grepresentation.view;

import edu.bu.signstream.common.util.SegmentGraphReprUtil;
import edu.bu.signstream.common.util.UIPalette;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.Palette;
import edu.bu.signstream.grepresentation.fields.FieldWrapper;
import edu.bu.signstream.grepresentation.fields.Segment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.navigation.DbNavigationPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Class LabelViewTemporalPartitions
 * 
 * Tree view of the temporal partitions of a segment and the labels they contain.
 *
 */

public class LabelViewTemporalPartitions extends JPanel implements TreeSelectionListener, KeyListener  {

    private static final long serialVersionUID = 1L;

    /**
     * The displayed tree; its model is replaced with a new one on every populateTree call.
     */
    private JTree tree1 = null;
    protected Segment segment;
    protected DatabaseView view;
    /**
     * True only between a Backspace or Delete press and the next key release; valueChanged reads
     * it to decide whether the newly selected node is deleted.
     */
    private boolean deleteNode = false;
    private Color color;
    private CustomTreeRenderer renderer;
    /**
     * Recreated on each rebuild, so any reference to an older scroll pane goes stale after
     * populateTree.
     */
    private JScrollPane jsp;
    
	/** create a new LabelView window
	 * FIXME: view is null initially? 
	 * 
	 * @param sign
	 * @param view
	 */
	public LabelViewTemporalPartitions(Segment sign, DatabaseView view) {
		// The view may be null; both expansion callbacks return at once in that case, so no
		// wrapper visibility changes.
		super();
		this.view = view;
		int fontSize = 12;
		int fontStyle = Font.PLAIN;
		String fontFamily = "Times-Roman";
		Font font = new Font(fontFamily, fontStyle, fontSize);

		segment = sign;
		color = new Color(255, 247, 200);		
		// The renderer gets the palette background, a width of 200 and the shared cell height; the
		// icon calls below leave each row showing only its text.
		renderer = new CustomTreeRenderer(
				Palette.BACKGROUND_COLOR, 200,  // FIXME: check why it is 200?
				SegmentGraphReprUtil.cellHeight);
		renderer.setLeafIcon(null);
		renderer.setIcon(null);
		renderer.setClosedIcon(null);
		renderer.setOpenIcon(null);
		renderer.setBackground(UIPalette.getBackground());
		renderer.setBackgroundNonSelectionColor(UIPalette.getBackground());
		renderer.setBackgroundSelectionColor(UIPalette.getBackground());
		renderer.setBorderSelectionColor(UIPalette.getBackground());
		// All background and border colours equal the panel background, so red text is the only
		// sign of the selected row.
		renderer.setTextSelectionColor(Color.red);
		renderer.setFont(font);
		// Placeholder model from an empty Vector; populateTree replaces it before the tree is
		// shown.
		tree1 = new JTree(new Vector());

		// show or hide the field wrappers of the children of an expanded/collapsed node
		tree1.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent e)
            {
            	// FIXME: move to a separate method for clarity
	            if(view == null) {
	            	return;
	            }
            	
	            // The last path component is the node that was collapsed; only its direct children
	            // are visited, not deeper descendants.
	            Object o = e.getPath().getLastPathComponent();
	            if(o == null) {
	            	return;
	            }
	            	
                DefaultMutableTreeNode n = (DefaultMutableTreeNode)o;
                // Every child's user object must be a LabelObject, or the cast throws
                // ClassCastException.
                Enumeration children = n.children();
	            while(children.hasMoreElements())
	            {
	                DefaultMutableTreeNode dun = (DefaultMutableTreeNode)children.nextElement();
	                Object u = dun.getUserObject();
	                u = (LabelObject)u;
	                ((LabelObject)u).getWrapper().setVisible(false);
	            }
	            view.repaint();
	            resizeView();
            }

            // Mirror of treeCollapsed: the direct children's wrappers become visible, and then the
            // view is repainted.
            public void treeExpanded(TreeExpansionEvent e)
            {
            	// FIXME: move to a separate method for clarity
            	if(view == null) {
	            	return;
	            }
            	
            	Object o = e.getPath().getLastPathComponent();
	            if(o == null) {
	            	return;
	            }

                DefaultMutableTreeNode n = (DefaultMutableTreeNode)o;
                Enumeration children = n.children();
	            while(children.hasMoreElements()) 
	            {
	                DefaultMutableTreeNode dun = (DefaultMutableTreeNode)children.nextElement();
	                Object u = dun.getUserObject();
	                u = (LabelObject)u;
	                ((LabelObject)u).getWrapper().setVisible(true);
	            }
	            view.repaint();
	            resizeView();
            }
        });
		tree1.setCellRenderer(renderer);
		tree1.setBackground(UIPalette.getBackground());
		tree1.setForeground(UIPalette.getBackground());
		// Row height equals the cell height given to the renderer, so each row is one renderer
		// cell tall.
		tree1.setRowHeight(SegmentGraphReprUtil.cellHeight);
		// Single selection lets getLastSelectedPathComponent identify the one node that the move,
		// select and delete code acts on.
		tree1.getSelectionModel().setSelectionMode(
				DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);

		tree1.addTreeSelectionListener(this);
		tree1.addKeyListener(this);
		// Key events go to both this panel's delete flag and the shared video-control listener.
		tree1.addKeyListener(SS3Singleton.getVideoControlKeyListener());
		tree1.setFocusable(false);
		
		// CALL TO POPULATE TREE VIEW HERE 
        populateTree();        
	}
	
    public void populateTree(){
    	// Captured before the model is replaced; it is -1 when nothing is selected, and then no
    	// selection is restored.
    	int row = tree1.getLeadSelectionRow();
    	
    	// Clears the aligner and scroll pane from any earlier build so repeated calls do not stack
    	// components.
    	removeAll();
        RootLabelObject rootLabelObj = segment.getRootLabelObject();
        LabelObject presentationLabelObject = rootLabelObj.getPresentationLabelObject();
        
        // A fresh model with an empty root; nodes from the previous build are dropped, and only
        // the row index survives.
        DefaultTreeModel _treeModel = new DefaultTreeModel(new DefaultMutableTreeNode());        
        tree1.setModel(_treeModel);
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)_treeModel.getRoot();
        
        // The list must hold at least one child, since get(0) is read with no check.
        java.util.ArrayList<LabelObject> l = presentationLabelObject.getChildrenAsList();
        
        /**
         * Time Period Partition needs to be at position 0. 
         */
        DefaultMutableTreeNode timePeriodTree = new DefaultMutableTreeNode(l.get(0));                        
        // The time-period node is inserted as a leaf; its own children are never added.
        _treeModel.insertNodeInto(timePeriodTree, root, 0);        
        
        // Partition i goes to root index i; with three children, the time period is at 0 and the
        // partitions at 1 and 2.
        for (int i=1; i<l.size(); i++) {                     
            LabelObject partitionLabelObj = l.get(i);            
            DefaultMutableTreeNode partitionTree = new DefaultMutableTreeNode(partitionLabelObj);                                            
            _treeModel.insertNodeInto(partitionTree, root, i);            
            
            java.util.ArrayList<LabelObject> vector =  partitionLabelObj.getChildrenAsList();            
            for (int k=0; k<vector.size(); k++) {
            	LabelObject labelObj = vector.get(k);                
            	DefaultMutableTreeNode partitionObjTree = new DefaultMutableTreeNode(labelObj);                
                _treeModel.insertNodeInto(partitionObjTree, partitionTree, k);                
            } 
           
            // Each partition is selected and expanded as it is added, so after the loop the last
            // partition is selected. Each expansion fires treeExpanded, which shows that
            // partition's wrappers.
            TreePath currentSelection = new TreePath(partitionTree.getPath());
            tree1.setSelectionPath(currentSelection);
            tree1.expandPath(currentSelection);

        }

		// The old row number is applied to the new layout; if row 3 was selected before, whatever
		// node is now at row 3 is selected and expanded.
		if (row != -1){
			tree1.setSelectionRow(row);
			tree1.expandRow(row);
		}
		
        /**
         * Add div to control layout.         
         */
        JPanel aligner = new JPanel();
        aligner.setBackground(UIPalette.getBackground());
        // getWidth() may still be 0 here; only the height matters to BorderLayout.NORTH, and it
        // matches axesBottomHeight.
        aligner.setPreferredSize(new Dimension(getWidth(), SegmentGraphReprUtil.axesBottomHeight));
        
        
        /* UI */
        setLayout(new BorderLayout());

        this.add(aligner, BorderLayout.NORTH);
        
        jsp = new JScrollPane(tree1);
        jsp.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        // The horizontal bar is kept even when not needed, so the viewport height stays the same
        // whether or not rows overflow.
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        this.add(jsp, BorderLayout.CENTER);
        repaint();        
        // Refreshes the look and feel of the rebuilt children after they are added.
        updateUI();
	}
	
    public void updateTree(){
    	populateTree();
    	resizeView();
    }
    
    /**
     * Selections and modifications
     */     
    public DefaultMutableTreeNode getSelectedNode(){
    	// Returns null when nothing is selected; every node except the root holds a LabelObject.
    	return (javax.swing.tree.DefaultMutableTreeNode)tree1.getLastSelectedPathComponent();
    }
    
    public void setSelectedNode(TreePath node) {
        tree1.setSelectionPath(node);
    }
    
    /**
     * Only the root's direct children are checked, including the time-period node; the first one
     * whose label equals the argument is selected, and no match leaves the selection unchanged.
     */
    public void selectPartition(String label) {   	
        DefaultMutableTreeNode rootTree = (DefaultMutableTreeNode)tree1.getModel().getRoot();         
        
        for(int i = 0; i < rootTree.getChildCount(); i++) {
        	DefaultMutableTreeNode partitionTree = 
        			(DefaultMutableTreeNode)rootTree.getChildAt(i);  
        	LabelObject partitionLabelObj = (LabelObject)partitionTree.getUserObject();
        	
        	if (partitionLabelObj.getLabel().equals(label)) {  
        		setSelectedNode(new TreePath(partitionTree.getPath()));
        		return;
        	}
        }
    }
    
    /**
     * Searches two levels deep for a leaf whose presentation field's gloss-window segment has the
     * given ID. Every leaf must wrap a PresentationField or the cast throws. The time-period node
     * has no children, so it contributes no candidates.
     */
    public void selectSegment(String id) {   	
        DefaultMutableTreeNode rootTree = (DefaultMutableTreeNode)tree1.getModel().getRoot();         
        
        for(int i = 0; i < rootTree.getChildCount(); i++) {
        	DefaultMutableTreeNode partitionTree = 
        			(DefaultMutableTreeNode)rootTree.getChildAt(i);  
        	
        	for(int j=0; j < partitionTree.getChildCount(); j++) {
        		DefaultMutableTreeNode segmentTree = 
            			(DefaultMutableTreeNode)partitionTree.getChildAt(j); 
        		
        		LabelObject labelObj = (LabelObject)segmentTree.getUserObject();
        		
        		PresentationField field = (PresentationField)labelObj.getField();
            	                
	        	if (field.getSS3GlossWindowSegment().getID().equals(id)) {  	        		
	        		setSelectedNode(new TreePath(segmentTree.getPath()));
        			return;
	        	}
        	}                        
        }
    }

    // Temporal Partition Operation
    public void createTemporalPartition() {
    	RootLabelObject rootLabelObj = segment.getRootLabelObject();
    	LabelObject presentationLabelObject = rootLabelObj.getPresentationLabelObject();  
    	presentationLabelObject.getChildrenAsList();
   }

    public void moveSelectedNodeUp() {
        // A node must be selected, since the sibling lookup on the next line is made on it.
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree1.getLastSelectedPathComponent();
        DefaultMutableTreeNode previousNode = selectedNode.getPreviousSibling();        
        TreeNode parentNode = selectedNode.getParent();
        DefaultTreeModel treeModel = (DefaultTreeModel) tree1.getModel();
        int selectedIndex = treeModel.getIndexOfChild(parentNode, selectedNode);
        // Expansion is read before removal, because JTree drops the expansion state of a removed
        // subtree.
        boolean isExpanded = tree1.isExpanded(new TreePath(selectedNode.getPath()));

        // At the partition level, nodes at index 1 or below never move, so nothing takes the
        // time-period slot at 0. For example, a partition at index 2 moves to 1, but one at 1
        // stays. Leaves inside a partition can move up to index 0.
        if (parentNode == null || previousNode == null || (selectedNode.getLevel() == 1 && selectedIndex <= 1)) {
        	return;
        }

        treeModel.removeNodeFromParent(selectedNode);
        // The node is removed and then reinserted one slot earlier among the same parent's
        // children.
        treeModel.insertNodeInto(selectedNode, (MutableTreeNode) parentNode, selectedIndex - 1);
        TreePath currentSelection = new TreePath(selectedNode.getPath());
        tree1.setSelectionPath(currentSelection);
        if (isExpanded) {
            tree1.expandPath(new TreePath(selectedNode.getPath()));
        }
    }

    public void moveSelectedNodeDown() {
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree1.getLastSelectedPathComponent();
        DefaultMutableTreeNode nextNode = selectedNode.getNextSibling();
        TreeNode parentNode = selectedNode.getParent();
        DefaultTreeModel treeModel = (DefaultTreeModel) tree1.getModel();
        int selectedIndex = treeModel.getIndexOfChild(parentNode, selectedNode);
        boolean isExpanded = tree1.isExpanded(new TreePath(selectedNode.getPath()));

        // Index 0 never moves down at any level. This keeps the time-period node fixed, and it
        // also pins the first leaf of each partition. A node with no next sibling is already last.
        // With children 0 to 3, the node at 2 moves to 3.
        if (parentNode == null || nextNode == null || selectedIndex == 0 || selectedIndex >= parentNode.getChildCount()) {
        	return;
        }

        treeModel.removeNodeFromParent(selectedNode);
        treeModel.insertNodeInto(selectedNode, (MutableTreeNode) parentNode, selectedIndex + 1);
        TreePath currentSelection = new TreePath(selectedNode.getPath());
        tree1.setSelectionPath(currentSelection);
        if (isExpanded) {
            tree1.expandPath(new TreePath(selectedNode.getPath()));
        }
    }
    
    private void resizeView() {
    	int yw = tree1.getPreferredSize().height;
    }

    /**
     * Key Listener 
     */
    public void keyTyped(KeyEvent e) {}	
	public void keyPressed(KeyEvent e) {
	      if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE) {
	          deleteNode = true;
	      }	
	}	
	/**
	 * Any key release clears the flag, not only the release of the delete key.
	 */
	public void keyReleased(KeyEvent e) {
        deleteNode = false;
    }

    /**
     *  Selection Listener
     */
	public void valueChanged(TreeSelectionEvent e){
		
        // Reads the tree rather than the event path; returns early when the selection was cleared.
        DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)tree1.getLastSelectedPathComponent();
        if(dmtn == null) {
        	return;
        }
        
        Object u = dmtn.getUserObject();
        LabelObject lobj = (LabelObject) u;
        
        DbNavigationPanel dbNavigationPanel = segment.getSignStreamSegmentPanel().getDbNavigationPanel();
        Excerpt pe = segment.getSignStreamSegmentPanel().getExcerpt();
        DefaultMutableTreeNode dumtn;
        
        // Scans the Excerpt nodes under the first child of the navigation tree's root and keeps
        // the last one equal to the segment panel's excerpt. An empty navigation root ends the
        // handler here, before any deletion.
        TreeModel  tstm = dbNavigationPanel.getJTree().getModel();
        DefaultMutableTreeNode root1 = (DefaultMutableTreeNode)tstm.getRoot();
        if(root1.getChildCount() == 0) {
        	return;
        }
        
        DefaultMutableTreeNode people = (DefaultMutableTreeNode)root1.getFirstChild();
        dumtn = null;
        Enumeration children = people.children();
        while(children.hasMoreElements()) 
        {
            DefaultMutableTreeNode dun = (DefaultMutableTreeNode)children.nextElement();

                Excerpt e1 = (Excerpt)dun.getUserObject();
                if(e1.equals(pe))
                {
                    dumtn = dun;
                }
            
        }
            // Deletion happens only if Backspace or Delete is still held when the selection
            // changes.
            if(deleteNode)
            {
            	DefaultTreeModel model = (DefaultTreeModel) tree1.getModel();
            	// The node is detached first. Its children stay attached to it, so the loop below
            	// can still read their indices, from 0 to n-1.
            	model.removeNodeFromParent(dmtn);
            	
            	Object[] removedArray = new Object[dmtn.getChildCount()];
            	int[] index = new int[dmtn.getChildCount()];
            	int h = 0;
            	Enumeration children1 = dmtn.children();
    	        while(children1.hasMoreElements()) 
    	        {
    	            TreeNode dun = (TreeNode)children1.nextElement();
    	            index[h] = dmtn.getIndex(dun);
    	            removedArray[h] = dun;
    	            h++;
    	        }    	                	
            	
            	// Reports every child as removed from the detached node and marks the node
            	// changed, before the view is repainted.
            	model.nodesWereRemoved(dmtn, index, removedArray);
                model.nodeChanged(dmtn); 
                
                resizeView();
                view.repaint();
           }            
	}
	
    /**
     * Adds the field wrappers of the visible descendants of the given node.
     * @param parent
     */
    private void loadDependentFields(JTree.DynamicUtilTreeNode parent)
    {
		// Walks children depth first and skips any whose path is not visible. An inner node wraps
		// its LabelObject in a TreeNodeVector, while a leaf holds the LabelObject directly. Each
		// visible wrapper is added to the segment's wrapper collection, and inner nodes are
		// recursed into.
		Enumeration children = parent.children();
        while(children.hasMoreElements())
        {
            Object u = children.nextElement();
            JTree.DynamicUtilTreeNode dun = (JTree.DynamicUtilTreeNode)u;
            Object o = dun.getUserObject();
            TreeNode tn[] = dun.getPath();
            javax.swing.tree.TreePath tp = new javax.swing.tree.TreePath(tn);
        	
            if(tree1.isVisible(tp))
            {
                if(!dun.isLeaf())
                {   
                    TreeNodeVector tnv = (TreeNodeVector)dun.getUserObject();
                    LabelObject lb = tnv.getObject();
                    FieldWrapper fw = lb.getWrapper();
                    segment.getFieldWrappersCollection().addFieldWrapper(fw);
                    loadDependentFields(dun);
                }
                else
                {
	                LabelObject lb = (LabelObject)dun.getUserObject();
	                FieldWrapper f = lb.getWrapper();
	                segment.getFieldWrappersCollection().addFieldWrapper(f);
                }
            }
        }
    }
    
    private void rearangeFieldWrapersNodeCollapsed(JTree.DynamicUtilTreeNode parent, ArrayList list)
	{
	    FieldWrapper f_wrap = null;
		Enumeration children = parent.children();
		// Hides each child's wrapper, found by field ID, and appends it to the list, recursing
		// under TreeNodeVector nodes. If an inner node's wrapper is missing, the return ends only
		// this level, leaving its later siblings untouched. A leaf's wrapper must exist, or
		// setVisible throws.
		while(children.hasMoreElements())
		{
			Object u = children.nextElement();
			f_wrap = null;
			JTree.DynamicUtilTreeNode dun = (JTree.DynamicUtilTreeNode)u;
			Object o = dun.getUserObject();
			if(o instanceof TreeNodeVector)
			{
				TreeNodeVector tnv = (TreeNodeVector)dun.getUserObject();
	            LabelObject lb = tnv.getObject();
	            f_wrap = segment.getFieldWrappersCollection().getFieldWrapperWithFieldID(lb.getFieldID());
	            if(f_wrap == null)
	            {
	            	return;
	            }
	            f_wrap.setVisible(false);
	            rearangeFieldWrapersNodeCollapsed(dun, list);
			}
			else
			{
                LabelObject lb = (LabelObject)o;
                f_wrap = segment.getFieldWrappersCollection().getFieldWrapperWithFieldID(lb.getFieldID());
                f_wrap.setVisible(false);
			}
			list.add(f_wrap);
		}
	}
    
    /**
     * Keeps the current preferred width and changes only the height; setPreferredWidth below does
     * the reverse.
     */
    public void setPreferredHeight(int preferredHeight){
        int w  = getPreferredSize().width;
        setPreferredSize(new Dimension(w,  preferredHeight));        
      } 
        
     public void setPreferredWidth(int preferredWidth){
        int h  = getPreferredSize().height;
        setPreferredSize(new Dimension(preferredWidth,  h));        
      }  
    
}
