/*
 * A Swing panel that migrates a legacy coding scheme into the default SignStream 3 scheme. init
 * compares the two schemes through CodingSchemaService, translates only the differing legacy
 * fields into a source tree, shows the default scheme as a target tree with drag and drop between
 * them, and adds a compare tab. On OK, the target tree's scheme supplies the default scheme's
 * fields, the remaining source fields are appended, and both schemes are stored in the segment's
 * database. It then re-points track, entity and item ids from legacy ids to new ids. Cancel only
 * closes the dialog.
 */
package edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme;

import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.ui.ButtonPanel;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.JViewport;

public class CodingSchemeUpdatePanel extends JPanel implements ActionListener {
	private TreeDragSource ds;
	private TreeDropTarget dt;
	private JTree sourceTree, targetTree;
	private JDialog parentDialog;
	private SignStreamSegmentPanel ssPanel;
	private CodingSchemaService service;
	/**
	 * True when compare found no differing field ids. It decides whether OK warns and which help
	 * text is shown.
	 */
	private boolean isSchemasIdentical = false;

	private JButton okBtn = new JButton("OK");
	private JButton cancelBtn = new JButton("Cancel");
	private JButton helpBtn = new JButton("Help");

	//Button constants
	private final int OK = 0;
	private final int CANCEL = 1;
	private final int HELP = 2;

	public CodingSchemeUpdatePanel(
			HashMap lCodingSchema, SignStreamSegmentPanel ssPanel, JDialog parentDialog) {
		this.ssPanel = ssPanel;
		this.parentDialog = parentDialog;
		this.setSize(600, 400);
		init(lCodingSchema);
	}

	public void init(HashMap lCodingSchema){
		// get default (master) coding scheme for SignStream 3 Core
		SS3CodingScheme defaultCS = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		service = new CodingSchemaService();
		// set master coding schema into comparator
		service.loadMasterSchema(defaultCS);

		// compare legacy with master coding schema
		LegacyCodingSchemaFormBean fb =	service.compare(lCodingSchema);

		// get differences
		ArrayList difIDs = fb.getDifFieldIDs();
		// Only the differing field ids are translated, so the source tree holds just the fields
		// that need manual migration. When the schemes are identical, it is empty.
		isSchemasIdentical = difIDs.isEmpty();

		SS3SignStreamApplication.logger.log(Level.INFO,
				"Transform Legacy Coding Scheme to Sign Stream 3 Coding cheme format.");
		// tranform legacy coding schema to SignStream3 format
		SS3CodingScheme legacySchema =
			service.translateToCodingSchema(fb, lCodingSchema, difIDs);

		// populate trees for comparison and manual changes
		CSDelegate sourceDelegate = new CSDelegate(legacySchema, service);
		CSDelegate targetDelegate = new CSDelegate(defaultCS, service);

		SortableTreeNode sourceNode =  sourceDelegate.getSortableTreeNode();
		SortableTreeNode targetNode =  targetDelegate.getSortableTreeNode();

		sourceTree = new JTree(sourceNode);
		targetTree = new JTree(targetNode);

		//create the button panel
		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.add(helpBtn);
		buttonPanel.add(cancelBtn);
		buttonPanel.add(okBtn);

		JPanel legacyPanel = new JPanel();
		legacyPanel.setLayout(new BorderLayout());
		JScrollPane jsp1 = new JScrollPane(sourceTree);
		jsp1.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		legacyPanel.add(jsp1, BorderLayout.CENTER);
		legacyPanel.setBorder(
				BorderFactory.createTitledBorder("Legacy coding scheme"));

		JPanel defaultPanel = new JPanel();
		defaultPanel.setLayout(new BorderLayout());
		JScrollPane jsp2 = new JScrollPane(targetTree);
		jsp2.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		defaultPanel.add(jsp2, BorderLayout.CENTER);
		defaultPanel.setBorder(
				BorderFactory.createTitledBorder("Default coding scheme"));

		JPanel migrationPanel = new JPanel();
		migrationPanel.setLayout(new GridLayout(0,2,20,20));

		migrationPanel.add(legacyPanel);
		migrationPanel.add(defaultPanel);

		//create comparing panel
		ComparedCodingSchemaPanel comparePanel = new ComparedCodingSchemaPanel(fb, parentDialog);

		//create tab
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(comparePanel, "Legacy Data Compare Tool");
		tabbedPane.add(migrationPanel, "Legacy Data Migration Tool");

		//add the tabs and the button panel
		this.setLayout(new BorderLayout());

		this.add(tabbedPane, BorderLayout.CENTER);

		this.add(buttonPanel,  BorderLayout.SOUTH);

    // The drag source and drop target wrap the two trees built above. On OK, the results are read
    // back from them.
    ds = new TreeDragSource(sourceTree, DnDConstants.ACTION_COPY_OR_MOVE);
    dt = new TreeDropTarget(targetTree, parentDialog);

		//set action commands
		okBtn.setActionCommand(OK+"");
		cancelBtn.setActionCommand(CANCEL+"");
		helpBtn.setActionCommand(HELP+"");

		//add action listeners
		okBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
		helpBtn.addActionListener(this);

	}

	public void actionPerformed(ActionEvent ae) {
		String str = ae.getActionCommand();
		// Commands are only "0", "1" or "2", as set in init, so parseInt does not fail for these
		// buttons.
		switch(Integer.parseInt(str)) {
			case OK: {
				// A warning appears only when differences exist and the source tree still holds
				// nodes. Answering No returns and leaves the dialog open. Any other answer
				// continues.
				if(!isSchemasIdentical && !ds.isTreeEmpty()){
					int n = JOptionPane.showConfirmDialog(
							parentDialog,
							"Not all data are transferred to new coding scheme. \n Do you want to continue?",
							"Warning message",
							JOptionPane.YES_NO_OPTION);
					if(n==JOptionPane.NO_OPTION){
						return;
					}
				}
				SS3SignStreamApplication.logger.log(Level.INFO,
				"Updtaing SignStream 2 database fields and values references to SignStream 3 coding scheme...");
				updateSS3PanelCodingScheme();
				SS3SignStreamApplication.logger.log(Level.INFO,
				"SignStream 2 database references had been updated to SignStream 3 coding scheme...");
				parentDialog.dispose();
				break;
			}
			case CANCEL: {
				SS3SignStreamApplication.logger.log(Level.INFO,"Coding scheme transfer had been canceled.");
				parentDialog.dispose();
				break;
			}
			case HELP: {
		    // The text reports identical schemas or explains the manual migration route, depending
		    // on isSchemasIdentical.
		    String warningTxt =
		    	(isSchemasIdentical)?
		    	"<HTML>" +
		      "Legacy Coding Schema and Default Coding Schema are identical." +
		      "</HTML>"
		      :
		      "<HTML>" +  
		      "Legacy Coding Schema can not be transferred automatically. <BR>" +
		      "Please update Legacy Coding Schema with Sign Stream 2 and reload the file. <BR>" +
		      "Fields that should be updated are listed in 'Legacy Data Compare Tool'. <BR>" +
		      "If updae is not possible, then create new Coding Schema using our Legacy Data Migration Tool. " +		      
			    "</HTML>";

				SS3Singleton.getSignStreamApplication().confirmationDialog("Help", warningTxt);
				break;
			}
		}
	}

	/**
	 * The default scheme's field map is replaced by the drop target's fields, then every field
	 * still in the legacy tree is added. Both schemes are set on the database. References are then
	 * updated only for fields and values in the drop target's scheme.
	 */
	public @Deprecated void updateSS3PanelCodingScheme(){
		// get update result
		SS3CodingScheme  cScheme = dt.getSS3CodingScheme();
		// get default coding scheme
		SS3CodingScheme ssCs = SS3Singleton.getSS3CodingSchemeCollection().getDefaultCodingScheme();
		ssCs.setFields(cScheme.getFields());
		
		// get legacy coding scheme after manual update
		SS3CodingScheme lScheme = ds.getSS3CodingScheme();
		// transfer all remaining fields into result coding scheme
	  HashMap fields = lScheme.getFields();
	  Set set = fields.keySet();
	  Iterator iter = set.iterator();
	  while(iter.hasNext()){
	  	SS3Field field = (SS3Field)fields.get(iter.next());
	  	ssCs.addField(field);
	  }
	  // set resulting and legacy coding schemes in the database after manual update
	  ssPanel.getSS3Database().setSS3CodingScheme(ssCs);
	  ssPanel.getSS3Database().setLocalSS3CodingScheme(lScheme);
	  
	  // update field and field value references in tracks and entities
	  updateDatabaseReferencesToCodingScheme(cScheme);
	}

	private void  updateDatabaseReferencesToCodingScheme(SS3CodingScheme cScheme){
		// first update field values references and then field references
		updateDatabaseValueReferences(cScheme);
		updateDatabaseFieldReferences(cScheme);
	}

	private void  updateDatabaseFieldReferences(SS3CodingScheme cScheme){
		SS3Database db = ssPanel.getSS3Database();
	  HashMap fields = cScheme.getFields();
	  Set set = fields.keySet();
	  Iterator iterator = set.iterator();
	  while(iterator.hasNext()){
	  	String key = (String)iterator.next();
	  	Object value = fields.get(key);
	  	SS3Field field = (SS3Field)value;
	  	// get legacy field id
	  	String legacyID = field.getLegacyID();
	  	// only fields with a legacy id can be referenced by tracks
	  	if((legacyID!=null) && legacyID.length()>0){
	  		// find track with legacy ID and change it to new ID 
	  		updateFieldReference(db, field);
	  	}
	  }
	}

	private void  updateDatabaseValueReferences(SS3CodingScheme cScheme){
		SS3Database db = ssPanel.getSS3Database();
	  HashMap fields = cScheme.getFields();
	  Set set = fields.keySet();
	  Iterator iterator = set.iterator();
	  while(iterator.hasNext()){
	  	String key = (String)iterator.next();
	  	Object value = fields.get(key);
	  	SS3Field field = (SS3Field)value;
	  	// get values for each field
	  	ArrayList values = field.getValuesAsList();
	  	for(int i=0;i<values.size();i++){
	  		SS3FieldValue fValue = (SS3FieldValue)values.get(i);
	  		String legacyValueID = fValue.getLegacyID();
	  		// Values with no legacy id, such as values that exist only in the default scheme, have
	  		// no items to re-point and are skipped.
	  		if((legacyValueID!=null) && legacyValueID.length()>0){
	  			updateValueReference(db, fValue);
	  		}
	  	}
	  }
	}

	/**
	 * Only the first track whose id matches the legacy id is renamed. Nothing happens if no track
	 * matches.
	 */
	private void updateFieldReference(SS3Database db, SS3Field field){
		String legacyID = field.getLegacyID();
		SS3Track track = getSS3Track(db, legacyID);
		if(track!=null){
			track.setId(field.getId());
		}
	}

	/**
	 * Track ids are compared ignoring case. The first match is returned, or null if there is none.
	 */
	private SS3Track getSS3Track(SS3Database db, String id){
		ArrayList list = db.getTracksList();
		for(int i=0;i<list.size();i++){
			SS3Track track = (SS3Track)list.get(i);
			String tID = track.getId();
			if(tID.equalsIgnoreCase(id)){
				return track;
			}
		}
		return null;
	}

	/**
	 * Every item of the track whose id matches the value's legacy id is renamed.
	 */
	private void updateValueReference(SS3Database db, SS3FieldValue value){
		// The value's parent field id holds the legacy field id, which is still the track's id
		// because field references are updated afterwards. Item ids are compared ignoring case,
		// and nothing changes when no track matches.
		String legacyFieldID = value.getParentFieldID();
		String legacyValueID = value.getLegacyID();
		SS3Track track = getSS3Track(db, legacyFieldID);
		if(track!=null){
			ArrayList entities = track.getEntities();
			for(int i=0;i<entities.size();i++){
				SS3Entity entity = (SS3Entity)entities.get(i);
				ArrayList items = entity.getItemsAsList();
				for(int j=0;j<items.size();j++){
					SS3Item item = (SS3Item)items.get(j);
					if(item.getId().equalsIgnoreCase(legacyValueID)){
						item.setId(value.getId());
					}
				}	
			}
		}
	}

}
