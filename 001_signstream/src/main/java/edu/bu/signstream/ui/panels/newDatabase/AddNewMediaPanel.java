/*
 * Panel that lists the media files loaded for a segment panel in a sortable table, lets the user
 * add files through a file dialog or mark rows for deletion, and on OK builds a new excerpt with
 * its own database. OK appends an Excerpt under the first child of the navigation tree's root,
 * registers a new SS3Database with the participant name in the shared collection, and attaches
 * every listed media file to both. It then refreshes and expands the tree and loads the new
 * database into the segment panel. Finally it seeks the media player to where the previous excerpt
 * ended, or to zero. Cancel and OK both dispose the hosting dialog.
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

public class AddNewMediaPanel extends JPanel implements
        ActionListener {

    
    /**
     * Built over a CSFieldTableSorter that wraps tableModel, so table.getModel() returns the
     * sorter, not the MediaTableModel.
     */
    private MediaTable table = null;
    private MediaTableModel tableModel = null;
    private SignStreamSegmentPanel segmentPanel = null;
    private JFrame frame = null;
    private JButton addBtn = new JButton("Add Movie");
    private JButton deleteBtn = new JButton("Delete Movie");
    
    private JButton cancelBtn = new JButton("Cancel");
    private JButton okBtn = new JButton("OK");
    /**
     * Hosting dialog: handed to the table model, made non-resizable while the table is built, and
     * disposed on Cancel and OK.
     */
    private JDialog parent ; 
    
    
    private JTextField excerptTxt = new JTextField(25);
    private JTextField participantTxt = new JTextField(25);

    
    /**
     * Stored as button action-command strings and parsed back in actionPerformed, so the four
     * values must stay distinct.
     */
    private final int ADD = 0;
    private final int DELETE = 1;
    private final int CANCEL = 2;
    private final int OK = 3;
    
    /**
     * Model columns: display flag, file, delete flag, and an unlabelled media id column that
     * initUI hides. The header strings, trailing spaces included, are also the keys setColumnsSize
     * uses to look columns up.
     */
    private Object[] columnNames = {
    	    "Display ", "File Name ", "Delete ",""
    	};
    

    public AddNewMediaPanel(JFrame frame, SignStreamSegmentPanel segmentPanel, JDialog parent) {
        this.frame = frame;
        this.segmentPanel = segmentPanel;
        this.parent = parent;
        initUI();
    }
	    
	private void initUI() {
	        
	        addBtn.setActionCommand("" + ADD);
	        deleteBtn.setActionCommand("" + DELETE);
	        cancelBtn.setActionCommand("" + CANCEL);
	        okBtn.setActionCommand("" + OK);
	        
	        addBtn.addActionListener(this);
	        deleteBtn.addActionListener(this);
	        cancelBtn.addActionListener(this);
	        okBtn.addActionListener(this);
	        
	        // createValuesTable assigns table and tableModel, so it must run before the renderer
	        // and column removal below touch them.
	        JScrollPane pane = createValuesTable();
	        JPanel centerPanel = createPanel(pane);
	        
	        table.setDefaultRenderer(File.class, new FileRenderer( true ) );
	        
	        ButtonPanel bPanel = new ButtonPanel();
	        bPanel.add(addBtn);
	        bPanel.add(deleteBtn);
	        bPanel.add(cancelBtn);
	        bPanel.add(okBtn);
	        
	        setLayout(new BorderLayout());
	        add(centerPanel, BorderLayout.CENTER);
	        add(bPanel, BorderLayout.SOUTH);
	        // Removes the id column (model index 3) from the view only; the model keeps the ids.
	        // Disabling auto-create afterwards stops a later model structure change from
	        // rebuilding the columns and bringing it back.
	        table.getColumnModel().removeColumn( table.getColumnModel().getColumn( 3 ) );
            table.setAutoCreateColumnsFromModel(false);
	        
	}
	
	/**
	 * Lays out two label/text-field rows for excerpt and participant, with the given table pane
	 * stretched across the row below.
	 */
	private JPanel createPanel(Component fPane) {
	        JPanel pane = new JPanel();
	        GridBagLayout gbl = new GridBagLayout();
	        GridBagConstraints gbc = new GridBagConstraints();
	        pane.setLayout(gbl);
	        
	        // These anchor and gridwidth values are overwritten by the next two lines before
	        // anything is added, so the first label uses WEST and a width of 1.
	        gbc.anchor = GridBagConstraints.NORTHWEST; 
	        gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
	        gbc.anchor = GridBagConstraints.WEST;
	        gbc.gridwidth = 1;
	        gbc.insets = new Insets(10,5,5,0); 
	        pane.add(new JLabel("Excerpt"), gbc);
	        // Added without constraints, so GridBagLayout gives the strut default constraints as
	        // its own cell between label and field.
	        pane.add(Box.createHorizontalStrut(10));
	        gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
	        pane.add(excerptTxt, gbc);
	        gbc.gridwidth = 1;
	        pane.add(new JLabel("Participant"), gbc);
	        pane.add(Box.createHorizontalStrut(10));
	        gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
	        pane.add(participantTxt, gbc);

	        // NORTH is replaced by WEST on the following line. HORIZONTAL fill lets the table pane
	        // span the full row.
	        gbc.anchor = GridBagConstraints.NORTH;
	        gbc.fill = GridBagConstraints.HORIZONTAL;
	        gbc.anchor = GridBagConstraints.WEST;
	        gbc.gridwidth = GridBagConstraints.REMAINDER;  //end row
	        gbc.insets = new Insets(15,3,3,3);
	        pane.add(fPane, gbc);

	        return pane;
	}

	
	private JScrollPane createValuesTable() {

        // Rows come from the currently loaded media files. Attaching the header to the sorter lets
        // header clicks sort the rows.
        tableModel = new MediaTableModel(columnNames, createTableModelData(), parent);
        CSFieldTableSorter sorter = new CSFieldTableSorter(tableModel);
        table = new MediaTable(sorter);
        sorter.setTableHeader(table.getTableHeader());
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        ListSelectionModel rowSM = table.getSelectionModel();
        // Acts only while the selection is still adjusting (for example during a mouse press). It
        // passes the selected view row and column to sorter.update, then reapplies the fixed
        // column widths.
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    CSFieldTableSorter sorter = (CSFieldTableSorter) table.getModel();
                    sorter.update(table.getSelectedRow(), table.getSelectedColumn());
                    setColumnsSize();
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        // Caps the table and the scroll pane at 400×200, which matches the 75+250+75 column widths
        // set in setColumnsSize.
        Dimension d = new Dimension(400, 200);
        table.setMaximumSize(d);
        scrollPane.setMaximumSize(d);
        scrollPane.setPreferredSize(d);
        setColumnsSize();
        tableModel.fireTableDataChanged();
        // Requires parent to be non-null; the dialog's size is fixed from here on.
        parent.setResizable(false);
        return scrollPane;
    }
	
	/**
	 * Each row is {Boolean loaded, File, Boolean.FALSE delete flag, id}. For example, two loaded
	 * files give a 2×4 array, and no files give a zero-length array.
	 */
	private Object[][] createTableModelData(){
	    Object[][] data = null;
	    ArrayList valueList = new ArrayList();
	    Object[] values;
	    MediaDelegate delegate = new MediaDelegate();
	    ArrayList mFiles = delegate.getLoadedMediaFiles( segmentPanel );
	    for( int i = 0; i < mFiles.size(); ++i ){
	        LoadedMediaFile lFile = (LoadedMediaFile)mFiles.get(i);
	        values = new Object[]{
	                new Boolean( lFile.isLoaded() ),
	                lFile.getMediaFile().getFile(),
	                Boolean.FALSE, //DELETE
	                lFile.getMediaFile().getId()
	        };
	        valueList.add(values);
	    }	    
	    // Copies the list into a row array; each row is the same Object[] built above.
	    data = new Object[valueList.size()][];
	    for( int j = 0; j < valueList.size(); ++j ){
	        data[j] = (Object[])valueList.get( j );
	    }
	    
	    return data;
	}
	 
	/**
	 * Min, max and preferred widths are set equal, so the user cannot resize these three columns.
	 * The widths total 400 px, the scroll pane width.
	 */
	private void setColumnsSize(){
     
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
    
    /**
     * Fixes the column at the larger of 75 and its widest rendered cell; for example, cells of 60
     * and 120 px give 120.
     */
    private int setSize( TableColumn column ){
    
	    int columnSize = getPreferredWidthForColumn(column);
	    column.setMinWidth(columnSize);
	    column.setMaxWidth(columnSize);  
	    column.setPreferredWidth(columnSize);
	    table.revalidate();
	    return columnSize;
    }
    
    //Returns largest  preffered width for gvien table column
    public int getPreferredWidthForColumn(TableColumn col)
    {
    	int hw = columnHeaderWidth(col);
    	int cw = widestCellInColumn(col);
    	
        // With no rows the widest cell is 0, so the fixed 75 px header width wins.
        return (hw > cw ? hw : cw );
        
    }//end getPreferredWidthForColumn
    
    //returns a fixed header width
    private int columnHeaderWidth(TableColumn col)
    {
    	return 75;
    	
    }//end   columnHeaderWidth
    
    
	   
    //returns the widest rendered cell's preferred width
    private int widestCellInColumn(TableColumn col)
    {
       
    	// The model index is passed where a view column index is expected. These match for columns
    	// 0 to 2 while they stay in model order, since only the last column is removed from the
    	// view.
    	int c = col.getModelIndex();
    	int width = 0;
        int maxw = 0;
        
        // Each cell is rendered as unselected and unfocused, then measured by its preferred width.
        for (int r=0; r<table.getRowCount(); r++) {
            TableCellRenderer renderer = table.getCellRenderer(r, c);
            Component comp = renderer.getTableCellRendererComponent(
                table, table.getValueAt(r, c), false, false, r, c);
            width = comp.getPreferredSize().width;
            maxw = width > maxw ? width : maxw;
        }
        
        return maxw;

    } // end widestCellInColumn
    
	public void actionPerformed(ActionEvent ae) {
	    
        String str = ae.getActionCommand();
        
        // The command is one of the numeric strings set in initUI; Integer.parseInt throws
        // NumberFormatException for anything else.
        switch (Integer.parseInt(str)) {
	            
	            case ADD:
	                // The dialog opens in the last directory recorded by the shared media-files
	                // locator.
	                String mLocation = SS3Singleton.getMediaFilesLocator()
	        		.getLastLoadedDirectory();

                FileDialog fd = new FileDialog(frame, "Select medial file",
	        			FileDialog.LOAD);
	               File mf = new File(mLocation);
	        		String absPath = mf.getAbsolutePath();
	        		fd.setDirectory(absPath);
	        		fd.setFile(absPath);
	        		// An AWT FileDialog is modal, so this blocks until the user picks a file or
	        		// cancels.
	        		fd.show();
	        		
	        		// getFile() is null when the user cancels, in which case nothing is added.
	        		if (fd.getFile() != null) {
	        			String fileName = fd.getDirectory() + File.separator + fd.getFile();
	        			File selectedFile = new File(fileName);
                        tableModel.addNewValue(selectedFile);
	        			// The chosen file's folder becomes the starting directory for the next
	        			// add.
	        			SS3Singleton.getMediaFilesLocator().setLastLoadedDirectory(selectedFile.getParentFile().getPath());
	        		}
	                break;
	                
	            case DELETE:
	                tableModel.deleteTableRows();
	                break;
	                
	            case CANCEL:
	                parent.dispose();
	                break;
	                
	            case OK:
	                DbNavigationPanel navigation = null;
	                ArrayList files = tableModel.getMediaFiles();
	                LoadedMediaFile file = null;
	                SS3MediaFile mFile = null;
	                String id = null;
	                ArrayList lFiles = new ArrayList();
	                SS3Database db = null;
                    edu.bu.signstream.common.util.vo.Excerpt excerpt = null;
	                DefaultMutableTreeNode cNode = null;
	                DefaultMutableTreeNode node = null;
	                SS3DatabaseCollection dbCol = SS3Singleton.getSS3DatabaseCollection();
	                int rowToSelect = 0;
                    navigation = (DbNavigationPanel)segmentPanel.getDbNavigationPanel();
	                // If the tree has no root the method returns early, and the dialog stays open.
	                Object root = navigation.getJTree().getModel().getRoot();
	                
	                if (root == null){
	                    return;
	                    
	                }
	                
	                DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)root;
                
	                // The first child of the root holds the excerpt nodes. The new id is one more
	                // than the highest numeric id among them: ids "1", "4", "2" give counter 4,
	                // new id "5", and a default name of "macro_unit_5" when the Excerpt field is
	                // blank. Integer.parseInt throws on a non-numeric id.
	                if (rootNode.getChildCount() > 0) {
	                    Object obj = rootNode.getChildAt(0);
	                    node = (DefaultMutableTreeNode) obj;
                        int counter = 0;
                        DefaultMutableTreeNode fNode = null;
	                   for (Enumeration children = node.children(); children.hasMoreElements();) {
	                       fNode = (DefaultMutableTreeNode) (children.nextElement());
                           Excerpt excpt = (Excerpt)fNode.getUserObject();
                           int fnID = Integer.parseInt(excpt.getID());
                           counter = ( fnID > counter) ? fnID : counter; 
	                   }
                        String excTxt = excerptTxt.getText().trim();
                        if( excTxt.length() == 0 ){
                            excTxt = "macro_unit_"+(counter+1);                         
                        }
                        excerpt = new edu.bu.signstream.common.util.vo.Excerpt(""+(counter+1), excTxt);
	                    cNode = new DefaultMutableTreeNode(excerpt);
	                    node.add(cNode);
	                }
	                
	                // The database is created and added to the shared collection even when no
	                // excerpt node was made.
	                db = new SS3Database();
                    db.setParticipantName(participantTxt.getText());
                    dbCol.addSS3SDatabase(db);
	                
	                for (int i = 0; i < files.size(); ++i) {
	                    file = (LoadedMediaFile) files.get(i);
	                    mFile = file.getMediaFile();
	                    id = mFile.getId();
	                    
	                    // Files without an id get a unique long number; existing ids are kept so
	                    // the files keep their identity.
	                    if( id == null || id.length() == 0 ){
	                        mFile.setId( Util.getLongUniqueNumber());
	                    }
	                    
	                    db.addMediaFile(mFile);
	                    // Each file's id is recorded on the new excerpt, so the excerpt refers to
	                    // every file in the table. Files marked for display are also gathered in
	                    // lFiles.
	                    excerpt.addOrOverrideMediaFileID( mFile.getId());
	                    
	                    if (file.isLoaded()) {
	                        lFiles.add(mFile);
	                    }
	                }
	                
	                // The tree is refreshed and then fully expanded from the root, so that row
	                // numbers reach the new node before it is selected.
	                navigation.refresh(rootNode);
	                expandAll( navigation.getJTree(), new TreePath(rootNode), true );
	                
	                if( cNode != null ){
	                    // For example, three excerpt nodes (including the new one) and a level of
	                    // 2 give row 4. In a fully expanded tree that shows the root, that row is
	                    // the last child of the first branch: root is row 0, the branch is row 1,
	                    // and its children are rows 2 to 4.
	                    rowToSelect = node.getChildCount() + cNode.getLevel()-1;
	                    SS3Singleton.getApplicationStateController().setLoadedCollectionUpdated(true);
                        // The database is looked up by the new excerpt and loaded into the segment
                        // panel. The frame title becomes "database file name: excerpt".
                        SS3Database nDB = dbCol.getSS3Database(excerpt);
                        segmentPanel.loadDatabase(nDB);
                        segmentPanel.repaint();
                        JFrame frame = segmentPanel.getParentFrame();
                        if( frame != null ){
                            String fileName = db.getFileName();
                            String newTitle = fileName + ": " + excerpt;
                            frame.setTitle(newTitle);
                            frame.repaint();
                        }
	                    navigation.getJTree().setSelectionRow(rowToSelect);
	                    navigation.getJTree().repaint();
                        
	                }
                    
	                // The sibling just before the new node, meaning the excerpt that was last
	                // before this one. It is null when the new node is the only child.
	                DefaultMutableTreeNode bNode = (DefaultMutableTreeNode)node.getChildBefore(cNode);
	                Time time = TimeRange.ABSOLUTE.zero();
	                
	                // The new database starts and ends where the previous excerpt's database ends,
	                // so it continues that timeline. The player then seeks to that time, or to
	                // zero when there is no previous excerpt.
	                if( bNode != null ){
	                    edu.bu.signstream.common.util.vo.Excerpt ex =
                            (edu.bu.signstream.common.util.vo.Excerpt)bNode.getUserObject();
                        SS3Database ndb = dbCol.getSS3Database(ex);
	                    time = ndb.getEndTime();
	                    edu.bu.signstream.common.util.vo.Excerpt cEx =(edu.bu.signstream.common.util.vo.Excerpt)cNode.getUserObject();
                        SS3Database cdb = dbCol.getSS3Database(cEx);
	                    cdb.setStartTime( ndb.getEndTime() );
	                    cdb.setEndTime( ndb.getEndTime() );
	                }
	                
	                SS3Singleton.getMediaPlayer().seek( time );
	                parent.dispose();
	                break;
        }
        
	}

    /**
     * Recurses into every child before acting on the current path, so in root → branch → excerpts
     * the excerpt paths are handled before the branch and the root.
     */
    private void expandAll( JTree tree, TreePath parent, boolean expand ) {
        // Traverse children
        TreeNode node = (TreeNode)parent.getLastPathComponent();
        if (node.getChildCount() >= 0) {
            for (Enumeration e=node.children(); e.hasMoreElements(); ) {
                TreeNode n = (TreeNode)e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                expandAll(tree, path, expand);
            }
        }
    
    // Expansion or collapse must be done bottom-up
    if (expand) {
        tree.expandPath(parent);
    } else {
        tree.collapsePath(parent);
    }
}
}
