/*
 * Builds the contents of a dialog with excerpt and participant fields and a table of media files,
 * and creates a new excerpt and database from them. The constructor stores the owning frame,
 * segment panel and dialog before initUI builds a sorted table over the loaded media files. The
 * four buttons report through actionPerformed using integer action commands. Add appends a chosen
 * file to the table model, Delete passes removal to the model, Cancel closes the dialog, and OK
 * appends a numbered excerpt node to the navigation tree, fills a new database with the table's
 * files, loads it, starts it where the previous excerpt ends and seeks the player there.
 */
package edu.bu.signstream.ui.panels.newDatabase;

import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3DatabaseCollection;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.media.fileNavigation.FileRenderer;
import edu.bu.signstream.media.fileNavigation.LoadedMediaFile;
import edu.bu.signstream.media.fileNavigation.MediaDelegate;
import edu.bu.signstream.media.fileNavigation.MediaTable;
import edu.bu.signstream.media.fileNavigation.MediaTableModel;
import edu.bu.signstream.navigation.DbNavigationPanel;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeRange;
import edu.bu.signstream.ui.ButtonPanel;
import edu.bu.signstream.ui.panels.table.sortable.CSFieldTableSorter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class AddNewMediaPanel extends JPanel implements ActionListener
{

	
	/**
	 * Assigned by createValuesTable, which initUI calls before any other use of the table.
	 */
	private MediaTable table = null;
	private MediaTableModel tableModel = null;
	private SignStreamSegmentPanel segmentPanel = null;
	private JFrame frame = null;
	private JButton addBtn = new JButton("Add Movie");
	private JButton deleteBtn = new JButton("Delete Movie");
	private JButton cancelBtn = new JButton("Cancel");
	private JButton okBtn = new JButton("OK");
	private JDialog parent;
	private JTextField excerptTxt = new JTextField(25);
	private JTextField participantTxt = new JTextField(25);

	/**
	 * Turned into strings for setActionCommand and parsed back in actionPerformed's switch, so
	 * each button needs a distinct value.
	 */
	private final int ADD = 0;
	private final int DELETE = 1;
	private final int CANCEL = 2;
	private final int OK = 3;

	/**
	 * Headers double as column identifiers: setColumnsSize looks columns up by these exact
	 * strings, trailing spaces included. The fourth column holds the media id and is removed from
	 * view in initUI.
	 */
	private Object[] columnNames =
		{ "Display ", "File Name ", "Delete ", "" };

	public AddNewMediaPanel(JFrame frame, SignStreamSegmentPanel segmentPanel, JDialog parent)
	{
		this.frame = frame;
		this.segmentPanel = segmentPanel;
		// The parent dialog must be stored before initUI, since createValuesTable passes it to the
		// model and calls setResizable on it.
		this.parent = parent;
		initUI();
	}

	/** initialize UI **/
	private void initUI()
	{
		addBtn.setActionCommand("" + ADD);
		deleteBtn.setActionCommand("" + DELETE);
		cancelBtn.setActionCommand("" + CANCEL);
		okBtn.setActionCommand("" + OK);

		addBtn.addActionListener(this);
		deleteBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
		okBtn.addActionListener(this);

		JScrollPane pane = createValuesTable();
		JPanel centerPanel = createPanel(pane);
		// The File renderer can be registered only after createValuesTable has assigned the table
		// field.
		table.setDefaultRenderer(File.class, new FileRenderer(true));

		ButtonPanel bPanel = new ButtonPanel();
		bPanel.add(addBtn);
		bPanel.add(deleteBtn);
		bPanel.add(cancelBtn);
		bPanel.add(okBtn);

		setLayout(new BorderLayout());
		add(centerPanel, BorderLayout.CENTER);
		add(bPanel, BorderLayout.SOUTH);

		// hide the id column
		table.getColumnModel().removeColumn(table.getColumnModel().getColumn(3));

		// Stops the table rebuilding its columns from the model on a structure change, which would
		// bring back the hidden id column and replace the sized columns.
		table.setAutoCreateColumnsFromModel(false);
	}

	/**
	 * Each row pairs a label, an unconstrained strut and a field, with gridwidth 1 for the label
	 * and REMAINDER for the field to end the row; the table then spans the full width.
	 */
	private JPanel createPanel(Component fPane)
	{
		JPanel pane = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		pane.setLayout(gbl);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		// ///////////////// add excerpt info //////////////////////
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(10, 5, 5, 0);

		pane.add(new JLabel("Excerpt"), gbc);
		pane.add(Box.createHorizontalStrut(10));
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pane.add(excerptTxt, gbc);

		// ////////// add participant info /////////////////////
		gbc.gridwidth = 1;

		pane.add(new JLabel("Participant"), gbc);
		pane.add(Box.createHorizontalStrut(10));
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		pane.add(participantTxt, gbc);

		// ///////////////// add media files info ///////////////////////
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		gbc.insets = new Insets(15, 3, 3, 3);

		pane.add(fPane, gbc);

		return pane;
	}

	/** Create a table and return it **/
	private JScrollPane createValuesTable()
	{
		// create table model
		tableModel = new MediaTableModel(columnNames, createTableModelData(), parent);
		// The table's model is the sorter, not tableModel; the selection listener relies on this
		// when it casts table.getModel().
		CSFieldTableSorter sorter = new CSFieldTableSorter(tableModel);

		// create a table based on the model
		table = new MediaTable(sorter);
		sorter.setTableHeader(table.getTableHeader());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Acts only while the selection is still adjusting, passing the selected view row
				// and column to the sorter and then restoring the fixed column widths.
				if (e.getValueIsAdjusting())
				{
					CSFieldTableSorter tableSorter =
						(CSFieldTableSorter) table.getModel();
					tableSorter.update(table.getSelectedRow(), table
							.getSelectedColumn());
					setColumnsSize();
				}
			}

		});

		// make the table scrollable in case of many files
		JScrollPane scrollPane = new JScrollPane(table);
		// Simple scroll mode repaints the whole viewport on each scroll instead of copying pixels.
		scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

		// Caps the table area at 400 by 200 pixels, so further rows scroll.
		Dimension d = new Dimension(400, 200);
		table.setMaximumSize(d);
		scrollPane.setMaximumSize(d);
		scrollPane.setPreferredSize(d);

		setColumnsSize();
		tableModel.fireTableDataChanged();
		parent.setResizable(false);
		return scrollPane;
	}

	/**
	 * Builds one row per file from MediaDelegate: a display flag from isLoaded, the File, a delete
	 * flag set to false and the media id. With no loaded files the array has zero rows.
	 */
	private Object[][] createTableModelData()
	{
		Object[][] data = null;

		ArrayList valueList = new ArrayList();
		MediaDelegate delegate = new MediaDelegate();
		ArrayList mFiles = delegate.getLoadedMediaFiles(segmentPanel);

		for (int i = 0; i < mFiles.size(); i++)
		{
			LoadedMediaFile lFile = (LoadedMediaFile) mFiles.get(i);

			Object[] values =
			{
			new Boolean(lFile.isLoaded()), lFile.getMediaFile().getFile(),
					Boolean.FALSE, lFile.getMediaFile().getId() };
			valueList.add(values);
		}

		data = new Object[valueList.size()][];

		for (int j = 0; j < valueList.size(); j++)
		{
			data[j] = (Object[]) valueList.get(j);
		}

		return data;
	}

	private void setColumnsSize()
	{
		// Min, max and preferred widths are set to the same value, so the three visible columns
		// stay at 75, 250 and 75 pixels and the user cannot resize them.
		int displayWidth = 75;
		int fileWidth = 250;
		int deleteWidth = 75;
		TableColumn displayColumn = table.getColumn(columnNames[0]);
		TableColumn fileColumn = table.getColumn(columnNames[1]);
		TableColumn deleteColumn = table.getColumn(columnNames[2]);

		displayColumn.setMinWidth(displayWidth);
		displayColumn.setMaxWidth(displayWidth);
		displayColumn.setPreferredWidth(displayWidth);

		fileColumn.setMinWidth(fileWidth);
		fileColumn.setMaxWidth(fileWidth);
		fileColumn.setPreferredWidth(fileWidth);

		deleteColumn.setMinWidth(deleteWidth);
		deleteColumn.setMaxWidth(deleteWidth);
		deleteColumn.setPreferredWidth(deleteWidth);

		table.revalidate();
	}

	private int setSize(TableColumn column)
	{
		int columnSize = getPreferredWidthForColumn(column);
		column.setMinWidth(columnSize);
		column.setMaxWidth(columnSize);
		column.setPreferredWidth(columnSize);
		table.revalidate();

		return columnSize;
	}

	/**
	 * Returns the larger of the fixed header width of 75 and the widest rendered cell, so a column
	 * whose cells are at most 60 pixels wide still gets 75.
	 */
	public int getPreferredWidthForColumn(TableColumn col)
	{
		int hw = columnHeaderWidth(col);
		int cw = widestCellInColumn(col);

		return hw > cw ? hw : cw;
	}

	private int columnHeaderWidth(TableColumn col)
	{
		return 75;
	}

	/**
	 * Renders each row's cell through its renderer and keeps the largest preferred width; a table
	 * with no rows yields 0.
	 */
	private int widestCellInColumn(TableColumn col)
	{
		int c = col.getModelIndex();
		int width = 0;
		int maxw = 0;

		for (int r = 0; r < table.getRowCount(); r++)
		{
			TableCellRenderer renderer = table.getCellRenderer(r, c);
			Component comp =
				renderer.getTableCellRendererComponent(table, table.getValueAt(
						r, c), false, false, r, c);
			width = comp.getPreferredSize().width;
			maxw = width > maxw ? width : maxw;
		}

		return maxw;
	}

	public void actionPerformed(ActionEvent ae)
	{
		String str = ae.getActionCommand();

		// A command that is not an integer throws NumberFormatException, and an integer matching
		// no case does nothing.
		switch (Integer.parseInt(str))
		{
		case ADD:
			String mLocation =
				SS3Singleton.getMediaFilesLocator().getLastLoadedDirectory();
			// The dialog opens at the last directory used, and show() blocks until the user picks
			// a file or cancels; on cancel getFile() returns null.
			FileDialog fd = new FileDialog(frame, "Select medial file", FileDialog.LOAD);
			File mf = new File(mLocation);
			String absPath = mf.getAbsolutePath();
			fd.setDirectory(absPath);
			fd.setFile(absPath);
			fd.show();
			if (fd.getFile() != null)
			{
				String fileName = fd.getDirectory() + File.separator + fd.getFile();
				File selectedFile = new File(fileName);
				tableModel.addNewValue(selectedFile);
				
				// Remembers the chosen file's folder so the next Add starts there.
				SS3Singleton.getMediaFilesLocator().setLastLoadedDirectory(
								selectedFile.getParentFile().getPath());
			}
			break;

		case DELETE:
			tableModel.deleteTableRows();
			break;

		case CANCEL:
			parent.dispose();
			break;

		case OK:
			ArrayList files = tableModel.getMediaFiles();
			ArrayList lFiles = new ArrayList();
			Excerpt excerpt = null;
			
			SS3DatabaseCollection dbCol = SS3Singleton.getSS3DatabaseCollection();			
			
			DbNavigationPanel navigation = segmentPanel.getDbNavigationPanel();
			Object root = navigation.getJTree().getModel().getRoot();
			// Nothing is created while the tree has no root.
			if(root == null) return;
			DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)root;
			DefaultMutableTreeNode cNode = null;
			DefaultMutableTreeNode node = null;
			
		// Excerpts are the children of the root's first child, and the new one is appended after
		// them.
		if(rootNode.getChildCount() > 0){
    	 	Object obj = rootNode.getChildAt(0);
    	 	node = (DefaultMutableTreeNode)obj;
    	 	int counter = 0;
    	 	
    	 	// find the highest excerpt id
    	 	Enumeration childNodes = node.children();
    	 	
    	 	while(childNodes.hasMoreElements()){
    	 		DefaultMutableTreeNode fNode = (DefaultMutableTreeNode)childNodes.nextElement();
    	 		Excerpt excpt = (Excerpt)fNode.getUserObject();
    	 		// Each id must parse as an integer, or NumberFormatException ends the action. With
    	 		// ids 1, 2 and 5 the counter ends at 5, so the new excerpt gets id 6 and, if the
    	 		// name field is blank, the name macro_unit_6.
    	 		int fnID = Integer.parseInt(excpt.getID());
    	 		counter = (fnID > counter) ? fnID : counter;
    	 		
    	 	}
            
            String excTxt = excerptTxt.getText().trim();
            if( excTxt.length() == 0)
            	excTxt = "macro_unit_" + (counter+1);
            	             
            excerpt = new Excerpt(""+(counter+1), excTxt);                     
    	 	cNode = new DefaultMutableTreeNode(excerpt);
    	 	      	
    	 	node.add(cNode);
    	 }
		         
            // The new database is registered in the collection before the media files are added to
            // it.
            SS3Database db = new SS3Database();
        
            dbCol.addSS3SDatabase(db);
            for (int i = 0; i < files.size(); i++)
			{
				LoadedMediaFile file = (LoadedMediaFile) files.get(i);
				SS3MediaFile mFile = file.getMediaFile();
				String id = mFile.getId();
				// A file without an id gets one from Util.getLongUniqueNumber before the excerpt
				// records it, so every id the excerpt lists is non-empty.
				if(id == null || id.length() == 0)
					mFile.setId(Util.getLongUniqueNumber());
				
				db.addMediaFile(mFile);
				excerpt.addOrOverrideMediaFileID(mFile.getId());
				
				if(file.isLoaded()){
					lFiles.add(mFile);
				}
			}

		
            navigation.refresh(rootNode);
     	    // Expands every node under the root so the new excerpt's row is visible when it is
     	    // selected below.
     	    expandAll(navigation.getJTree(), new TreePath(rootNode), true);
     	    
     	    if(cNode != null){
     	    	// With the root on row 0 and its first child on row 1, three excerpts and the new
     	    	// node at level 2 give 3 + 2 - 1 = 4, the last excerpt's row.
     	    	int rowToSelect = node.getChildCount() + cNode.getLevel() -1;

     	    	SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
     	    	// The database to display is looked up in the collection by the new excerpt.
     	    	SS3Database nDB = dbCol.getSS3Database(excerpt);
     	    	segmentPanel.loadDatabase(nDB);
                segmentPanel.repaint();
                
                // change title of media player Frame
     	        JFrame frame = segmentPanel.getParentFrame();
     	        if (frame != null){
     	           String fileName = db.getFileName();
     	           // The title shows the database file name, a colon and the excerpt's string
     	           // form.
     	           String newTitle = fileName + ": " + excerpt;
     	           frame.setTitle(newTitle);
     	           frame.repaint();
     	        }

                navigation.getJTree().setSelectionRow(rowToSelect);
				navigation.getJTree().repaint();
     	    }
     	   
     	   // The player seeks to absolute zero unless an earlier excerpt exists.
     	   Time time = TimeRange.ABSOLUTE.zero();
           // cNode was appended last, so the sibling before it is the excerpt that was last before
           // this action.
           DefaultMutableTreeNode bNode = (DefaultMutableTreeNode)node.getChildBefore(cNode);
           if(bNode != null){
           	  // the new excerpt starts where the previous one ends
           	  Excerpt ex = (Excerpt)bNode.getUserObject();
           	  SS3Database ndb = dbCol.getSS3Database(ex);

           	  time = ndb.getEndTime();

           	  Excerpt cEx = (Excerpt)cNode.getUserObject();
           	  SS3Database cdb = dbCol.getSS3Database(cEx);
           	  // The new excerpt's start and end both take the previous excerpt's end.
           	  cdb.setStartTime(ndb.getEndTime());
           	  cdb.setEndTime(ndb.getEndTime());
           }

           SS3Singleton.getMediaPlayer().seek(time);
     	    
 
           parent.dispose();	
			break;
		}
	}
	
	
	 /**
	  * Recurses into every child before acting on the given path, so the whole subtree is expanded
	  * or collapsed and not only its first level.
	  */
	 private void expandAll(JTree tree, TreePath parent, boolean expand)
	 {
		    // Traverse children
		    TreeNode node = (TreeNode)parent.getLastPathComponent();
		    if (node.getChildCount() >= 0)
		    {
		      for (Enumeration<?> e=node.children(); e.hasMoreElements(); )
		      {
		        TreeNode n = (TreeNode)e.nextElement();
		        TreePath path = parent.pathByAddingChild(n);
		        expandAll(tree, path, expand);
		      }
		    }

		    // Expansion or collapse must be done bottom-up
		    if (expand)
		    {
		      tree.expandPath(parent);
		    }
		    else
		    {
		      tree.collapsePath(parent);
		    }
	     
	      }


}
