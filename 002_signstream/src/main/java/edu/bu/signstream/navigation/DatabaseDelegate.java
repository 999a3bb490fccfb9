/*
 * Builds the Swing tree of opened SignStream databases and loads each file it meets while building
 * it. openDb calls createNode, which walks a directory recursively through addDirectory and hands
 * each file to addFile. addFile either validates and reads a collection XML file (when a zip file
 * is given) or parses a legacy file through createSSDocument and converts each of its excerpts.
 * Every loaded SS3Database is registered in the shared SS3Singleton collection, and its tree node
 * goes under the node built for the file. The root kept in topNode is the tree shown for
 * navigation, and openDb also hands a copy of it to each database read from under the opened path.
 */
package edu.bu.signstream.navigation;

import edu.bu.signstream.codingScheme.ui.importLegacyCodingScheme.CodingSchemeUpdateDialog;
import edu.bu.signstream.common.codingSchema.CodingSchema;
import edu.bu.signstream.common.db.SS2toSS3Adaptor;
import edu.bu.signstream.common.db.XMLWriter;
import edu.bu.signstream.common.db.parser.Parser;
import edu.bu.signstream.common.db.parser.SS2Parser;
import edu.bu.signstream.common.db.parser.XMLParser;
import edu.bu.signstream.common.db.ss3.SS3Reader;
import edu.bu.signstream.common.db.ss3.SS3Validator;
import edu.bu.signstream.common.db.ss3.SS3ValidatorConverterReturns;
import edu.bu.signstream.common.db.ss3.SS3_1Converter;
import edu.bu.signstream.common.db.ss3.SS3_1Validator;
import edu.bu.signstream.common.db.ss3.Tuple;
import edu.bu.signstream.common.db.ss3.Validator;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.Excerpt;
import edu.bu.signstream.common.util.vo.SignStreamDocument;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3CodingScheme;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3Field;
import edu.bu.signstream.common.util.vo.ss3.codingScheme.SS3FieldValue;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Track;
import edu.bu.signstream.common.util.vo.ss3.media.SS3MediaFile;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.main.SignStreamSegmentPanel;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Keeps one tree root for its whole life; each openDb call replaces the root's content rather than
 * the root itself.
 */
public class DatabaseDelegate {

    /**
     * Root returned by getMutableTreeNode, with a blank label so no root text shows; openDb swaps
     * its children, while addExcerpt and the add methods append to them.
     */
    private DefaultMutableTreeNode topNode = new DefaultMutableTreeNode("  ");
    /**
     * Used to centre the loading dialog and to own the coding scheme update dialog through its
     * parent frame.
     */
    private SignStreamSegmentPanel ssPanel;

    public DatabaseDelegate(SignStreamSegmentPanel ssPanel) {
        this.ssPanel = ssPanel;
    }

    public DefaultMutableTreeNode getMutableTreeNode() {
        return topNode;
    }

    /**
     * createNode loads every database it meets before the loop below runs, so collection databases
     * already have their XML file set and can be matched here.
     */
    public void openDb(File file, File zipFile) {
        DefaultMutableTreeNode node = createNode(file, zipFile);
        topNode.removeAllChildren();
        topNode.add(node);

        DefaultMutableTreeNode duplicateTopNode = new DefaultMutableTreeNode("  ");
        // The copy shares user objects with the shown tree, and only the first level of children
        // is recreated below, so nodes deeper than that are not in the copy.
        DefaultMutableTreeNode duplicateChildNode = (DefaultMutableTreeNode) node.clone();

        // need to clone all the children, clone does a shallow clone
        Enumeration e = node.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode entNode = (DefaultMutableTreeNode) e.nextElement();
            DefaultMutableTreeNode duplicateEntNode = (DefaultMutableTreeNode) entNode.clone();
            duplicateChildNode.add(duplicateEntNode);
        }

        duplicateTopNode.add(duplicateChildNode);

        for (SS3Database db : SS3Singleton.getSS3DatabaseCollection().getDatabases().values()) {
            String fullPath = db.getReadFromXMLFile().toString();
            // A database matches when its XML path lies under this file's path.
            String dirPath = file.getPath() + File.separator;
            // With file /data/corpus the prefix is /data/corpus/, so a database read from
            // /data/corpus/a.xml matches while one from /data/corpus2/a.xml does not; the added
            // separator keeps sibling names that share a start apart.
            if (fullPath.startsWith(dirPath)) {
                // All matching databases receive the same duplicate tree object, not one copy
                // each.
                db.setDbNavigationPanelNode(duplicateTopNode);
            }
        }
    }

    /**
     * Adds a node with the given name under the top node.
     * @param fileName
     */
    public void addNewDatabase(String fileName) {
        DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode(fileName);
        topNode.add(fileNode);
    }

    /**
     * Loads one file under node. An XML file paired with a zip file is treated as a collection: it
     * is parsed, validated for its DATABASE-VERSION, repaired and converted as needed, read into
     * an SS3Database and placed among node's children by database number. Any other file,
     * including an XML file without a zip file, goes through createSSDocument and SS2toSS3Adaptor,
     * giving one database and one tree node per excerpt.
     */
    private void addFile(DefaultMutableTreeNode node, File file, File zipFile) {
        if (file.isFile()) {
            String fileName = file.getName();
            if (fileName != null) {
                if (fileName.equals("signstream.conf")) {
                    // Ignore the signstream.conf file.
                    return;
                }
            }
            // The zip file is what marks a collection XML; with zipFile null an XML file falls to
            // the else branch and is parsed there by XMLParser.
            if (Util.isXMLFile(fileName) && zipFile != null) {
                // If it is an xml file, then this is a collection, open the new format

                JDialog loading = new JDialog(null, "Loading...", Dialog.ModalityType.MODELESS);
                JPanel loadingPanel = new JPanel();
                loadingPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
                loadingPanel.add(new JLabel("Loading collection file. Please wait."));
                loading.add(loadingPanel);
                loading.pack();
                loading.setLocationRelativeTo(ssPanel);
                loading.setVisible(true);
                final JRootPane root = loading.getRootPane();
                final Rectangle bounds = root.getBounds();
                // Paints the dialog at once rather than waiting for a later repaint, so the
                // message shows while the parse below runs.
                root.paintImmediately(0, 0, bounds.width, bounds.height);

                Document doc;
                try {
                    DocumentBuilderFactory dbf = 
                      DocumentBuilderFactory.newInstance();
                    // External general and parameter entities are switched off and entity
                    // references are not expanded, so the parse works only from the file's own
                    // content.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    doc = db.parse(file.getPath());
                }
                catch (Exception e) {
                    // A file that fails to parse is skipped and no database is added for it.
                    e.printStackTrace();
                    return;
                }
                // Only these two DATABASE-VERSION values can be opened; any other value, including
                // an absent attribute, shows the error dialog and nothing is loaded.
                ArrayList<String> validatingVersions = new ArrayList<String>(Arrays.asList("3.0", "3.1"));
                if (doc.getDocumentElement() == null)
                    return;
                String version = doc.getDocumentElement().getAttribute("DATABASE-VERSION");
                Validator validator = null;
                boolean broken = false;
                if (version == null || !validatingVersions.contains(version))
                    JOptionPane.showMessageDialog(null,
                        "Collection database version was unable to be read. Unable to open collection.",
                        "Collection Open Error", JOptionPane.ERROR_MESSAGE);
                else {
                    SS3ValidatorConverterReturns validator_returns;
                    // The validator chosen here decides the rest: a 3.1 file is only validated,
                    // while a 3.0 file is also converted by SS3_1Converter below and written back
                    // to disk.
                    if ("3.1".equals(version)) {
                        validator = new SS3_1Validator();
                        validator_returns = validator.validate(doc);
                    }
                    else if ("3.0".equals(version)) {
                        validator = new SS3Validator();
                        validator_returns = validator.validate(doc);
                    }
                    else {
                        // Not reachable after the contains check above; the return lets
                        // validator_returns be assigned on every path that goes on.
                        JOptionPane.showMessageDialog(null,
                                "Collection database version was unable to be read. Unable to open collection.",
                                "Collection Open Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // The full lists are only printed to standard output, while the public lists
                    // are written to the files opened from the Help menu and announced in dialogs.
                    List<Tuple> validator_errors = validator_returns.errors;
                    List<Tuple> validator_public_errors = validator_returns.publicErrors;
                    List<Tuple> validator_modifications = validator_returns.modifications;
                    List<Tuple> validator_public_modifications = validator_returns.publicModifications;

                    // Old validation files are removed first because every write below appends;
                    // otherwise entries from an earlier opened collection would stay in them.
                    SS3SignStreamApplication.deleteValidationFiles();
                    // delete the error and the modifications files if they already exist
                    File errorsFile = new File(SS3SignStreamApplication.VALIDATION_ERRORS);
                    errorsFile.delete();
                    File modificationsFile = new File(SS3SignStreamApplication.VALIDATION_MODIFICATIONS);
                    modificationsFile.delete();

                    // Print out validator_errors
                    if (!validator_errors.isEmpty()) {
                        System.out.println("\nVALIDATION ERRORS:");
                        for (Tuple e : validator_errors)
                            System.out.println(e.getCode() + "---Public: " + e.isPublic() + "---" + e.getMsg());
                    }

                    if (!validator_public_modifications.isEmpty()) {
                        try {
                            // createNewFile leaves an existing file alone, and each entry is
                            // appended as one line of the form code---message.
                            modificationsFile.createNewFile();
                            String line;
                            for (Tuple c : validator_public_modifications) {
                                line = c.getCode() + "---" + c.getMsg();
                                Files.writeString(modificationsFile.toPath(),
                                        line + System.lineSeparator(), StandardOpenOption.APPEND);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Example: three public modifications give "3 modifications were made",
                        // one gives "1 modification was made".
                        String msg = " modifications were";
                        if (validator_public_modifications.size() == 1)
                            msg = " modification was";
                        JOptionPane.showMessageDialog(null,
                                validator_public_modifications.size() + msg + " made in the collection file being opened." +
                                "\nPlease verify that the data modifications made are correct." +
                                "\n\n" +
                                "You may view modifications by clicking on the\n\"Help\" Menu and selecting \"View Collection File Modifications\"",
                                "Collection Validation Modifications",
                                JOptionPane.WARNING_MESSAGE);
                    }

                    // Public errors go to the errors file, which conversion errors later extend,
                    // so both kinds appear together in the Help menu view.
                    if (!validator_public_errors.isEmpty()) {
                        try {
                            errorsFile.createNewFile();
                            String line;
                            for (Tuple e : validator_public_errors) {
                                line = e.getCode() + "---" + e.getMsg();
                                Files.writeString(errorsFile.toPath(), line + System.lineSeparator(),
                                        StandardOpenOption.APPEND);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String msg = " errors were";
                        if (validator_public_errors.size() == 1)
                            msg = " error was";
                        JOptionPane.showMessageDialog(null,
                                validator_public_errors.size() + msg + " detected in the collection file being opened." +
                                "\n\n" +
                                "It is unknown how such errors will affect the SignStream Application." +
                                "\nContinuing to open this file and saving it may result in data corruption or even data loss." +
                                "\n\n" +
                                "If you choose to continue, you may view errors by clicking on the\n\"Help\" Menu and selecting \"View Collection File Errors\"",
                                "Collection Validation Errors",
                                JOptionPane.WARNING_MESSAGE);
                    }

                    // Print out validator_modifications
                    if (!validator_modifications.isEmpty()) {
                        System.out.println("\nVALIDATION MODIFICATIONS:");
                        for (Tuple e : validator_modifications) {
                            System.out.println(e.getCode() + "---Public: " + e.isPublic() + "---" + e.getMsg());
                        }
                        // Save the new modified file to disk, so the reader below opens the repaired document
                        try {
                            // Written back before SS3Reader runs, since the reader reads from the
                            // path rather than from doc, so it sees the repaired content.
                            XMLWriter.saveDocument(doc.getDocumentElement(), file.getPath());
                        }
                        catch (Exception saveEx) {
                            saveEx.printStackTrace();
                        }
                    }

                    // True only for 3.0 files, since a 3.1 file gets SS3_1Validator; the cast
                    // holds because these are the only two validator types assigned above.
                    if (!(validator instanceof SS3_1Validator)) {
                        SS3Validator ss3validator = (SS3Validator)validator;
                        SS3_1Converter converter = new SS3_1Converter();
                        SS3ValidatorConverterReturns converter_returns = converter.convert(ss3validator);
                        List<Tuple> converter_errors = converter_returns.errors;
                        List<Tuple> converter_public_errors = converter_returns.publicErrors;
                        List<Tuple> converter_modifications = converter_returns.modifications;

                        if (!converter_modifications.isEmpty()) {
                            System.out.println("\nCONVERTER MODIFICATIONS:");
                            for (Tuple e : converter_modifications) {
                                System.out.println(e.getMsg());
                            }
                        }
                        if (!converter_errors.isEmpty()) {
                            System.out.println("\nCONVERTER ERRORS:");
                            for (Tuple e: converter_errors) {
                                System.out.println(e.getCode() + "---" + e.getMsg());
                            }
                        }
                        if (!converter_public_errors.isEmpty()) {
                            try {
                                // Appends after any validator errors already in the file, since
                                // createNewFile does not truncate an existing file.
                                errorsFile.createNewFile();
                                String line;
                                for (Tuple e : converter_public_errors) {
                                    line = e.getCode() + "---" + e.getMsg();
                                    Files.writeString(errorsFile.toPath(), line + System.lineSeparator(),
                                            StandardOpenOption.APPEND);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Same singular and plural choice as above: one error gives "1
                            // conversion error was detected".
                            String msg = " conversion errors were";
                            if (converter_public_errors.size() == 1)
                                msg = " conversion error was";
                            JOptionPane.showMessageDialog(null,
                                    converter_public_errors.size() + msg + " detected in the collection file being opened." +
                                            "\nIt is unknown how such errors will affect the SignStream Application." +
                                            "\n\n" +
                                            "You can view errors by clicking the\nHelp menu and selecting \"View Collection File Errors\"",
                                    "Collection Conversion Errors",
                                    JOptionPane.WARNING_MESSAGE);
                        }
                    }

                    // Save the new modified file to disk
                    if ("3.0".equals(version)) {
                        try {
                            XMLWriter.saveDocument(doc.getDocumentElement(), file.getPath());
                        }
                        catch (Exception saveEx) {
                            saveEx.printStackTrace();
                        }
                    }

                    // Reads the database from the file on disk, so both saves above must come
                    // before this.
                    SS3Reader reader = new SS3Reader();
                    SS3Database db = reader.readDatabase(file.getPath());
                    if (broken) {
                      db.setBroken();
                    }
                    // The loading dialog is closed only here, once the database has been read.
                    loading.dispose();
                    // Record the file name, directory and parent path the collection was opened from.
                    try {
                        File parentFile = file.getParentFile();
                        String directory = parentFile.getName();

                        String parentDirectoryPath = parentFile.getParent();
                        // With a zip file, directory and parent path describe the zip rather than
                        // the folder the XML sits in; a zip at /data/c.zip gives directory "c.zip"
                        // and parent path "/data".
                        if (zipFile != null) {
                            directory = zipFile.getName();
                            parentDirectoryPath = zipFile.getParent();
                        }
                        db.setFileName(fileName);
                        db.setDirectory(directory);
                        db.setParentDirectoryPath(parentDirectoryPath);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        SS3SignStreamApplication.logger.log(Level.SEVERE, "Exception", e);
                    }
                    // Copies the id of each media file into the excerpt, so the excerpt lists the
                    // same media as its database.
                    ArrayList<String> mediaFileIDs = new ArrayList<String>();
                    for (Iterator<SS3MediaFile> iterator = db.getMediaFilesCollection().iterator(); iterator.hasNext(); ) {
                        SS3MediaFile mFile = iterator.next();
                        mediaFileIDs.add(mFile.getId());
                    }
                    db.getExcerptObj().setMediaFiles(mediaFileIDs);

                    // The database joins the shared collection before its XML file is recorded;
                    // openDb matches databases by that file afterwards.
                    SS3Singleton.getSS3DatabaseCollection().addSS3SDatabase(db);
                    db.setReadFromXMLFile(file);

                    /*
                     * The 'nodes' array has a fixed size of 30 and is indexed by database number;
                     * database numbers are assumed to be smaller than the array size.
                     */
                    DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[30];
                    for (int i = 0; i < 30; i++) {
                      nodes[i] = null;
                    }
                    // A missing or blank number counts as database 1.
                    String dbNumber = db.getNumber();
                    if (dbNumber == null || dbNumber.trim().length() == 0) {
                      dbNumber = "1";
                    }

                    int newNodeNumber = new Integer(dbNumber).intValue();
                    nodes[newNodeNumber] = new DefaultMutableTreeNode(db.getExcerptObj());

                    // Each existing child is expected to hold an Excerpt whose database is in the
                    // shared collection; that database's number decides the child's slot.
                    Enumeration e = node.children();
                    while (e.hasMoreElements()) {
                      DefaultMutableTreeNode entNode = (DefaultMutableTreeNode) e.nextElement();
                      Excerpt excerpt = (Excerpt) entNode.getUserObject();
                      SS3Database sDb = SS3Singleton.getSS3DatabaseCollection().getSS3Database(excerpt);
                      String number = sDb.getNumber();
                      int n = new Integer(number).intValue();
                      nodes[n] = entNode;
                    }
                    // Rebuilds node's children in ascending database number and skips empty slots:
                    // with children numbered 3 and 1 and a new database numbered 2, the order
                    // becomes 1, 2, 3.
                    node.removeAllChildren();
                    for (int j = 0; j < 30; j ++) {
                      if (nodes[j] != null) {
                        node.add(nodes[j]);
                      }
                    }
                }
            } else {
                SS3SignStreamApplication.logger.log(Level.INFO, "Parsing binary file [" + file.getName() + "].");
                try {
                    // createSSDocument throws IllegalArgumentException for movie and text files;
                    // it is caught below, so such a file is only logged.
                    SignStreamDocument ssDoc = createSSDocument(file.getAbsolutePath());

                    if (ssDoc != null) {
                        // Shows the coding scheme update dialog for the legacy scheme before any
                        // excerpt is converted.
                        loadLegacyCodingScheme(fileName, ssDoc.getCodingScheme());
                        // One adaptor built from the whole document serves all of its excerpts.
                        SS2toSS3Adaptor adaptor = new SS2toSS3Adaptor(ssDoc);
                        ArrayList<Excerpt> excerptList = ssDoc.getExcerpts();
                        for (int i = 0; i < excerptList.size(); i++) {
                            Excerpt excerpt = excerptList.get(i);
                            // Each excerpt records the source file path before its database is
                            // built from it.
                            excerpt.setPath(file.getAbsolutePath());
                            SS3Database db = adaptor.loadSS2Database(excerpt);
                            SS3Singleton.getSS3DatabaseCollection().addSS3SDatabase(db);
                            db.setExcerpt(excerpt.getExcerpt());

                            SS3SignStreamApplication.logger.log(Level.INFO,
                                    "Database [" + db.getShortDescription() + "] had been added to the database " +
                                            "collection. Updating database references.");
                            SS3SignStreamApplication.logger.log(Level.INFO, "Database references had been updated. " +
                                            "Creating TreeNode that represents the database.");

                            // create excerpt node

                            DefaultMutableTreeNode cNode = new DefaultMutableTreeNode(excerpt);
                            SS3SignStreamApplication.logger.log(Level.INFO, "Tree node had been created.");

                            // Inserting at index i keeps the excerpts in document order and ahead
                            // of any children node already has.
                            node.insert(cNode, i);
                            SS3SignStreamApplication.logger.log(Level.INFO, "Excerpt [" + excerpt + "] Tree node had " +
                                    "been added.");
                        }
                        SS3SignStreamApplication.logger.log(Level.INFO, "Legacy file had been loaded.");
                    }
                } catch (IllegalArgumentException iae) {
                    SS3SignStreamApplication.logger.log(Level.SEVERE, "File [" + fileName + "] is not a valid file " +
                            "name." + iae.getStackTrace());
                }
            }
        }
    }

    /**
     * Chooses a parser from the path: XML files use XMLParser, movie and text files are refused
     * with IllegalArgumentException, and anything else is read as an SS2 binary. When loading
     * yields a document, a CodingSchema built from its coding scheme is passed to
     * SS3Singleton.setCodingSchema; a null document skips that step and is returned as is.
     */
    private SignStreamDocument createSSDocument(String path) throws IllegalArgumentException {
        Parser parser;
        if (Util.isXMLFile(path)) {
            parser = new XMLParser();
        } else if (Util.isMovieFile(path) || Util.isTextFile(path)) {
            throw new IllegalArgumentException();
        } else {
            parser = new SS2Parser();
        }

        SignStreamDocument doc = parser.loadSSDocument(path);
        if (doc != null) {
            CodingSchema codingSchema = new CodingSchema();
            codingSchema.loadCodingSchema(doc.getCodingScheme());
            SS3Singleton.setCodingSchema(codingSchema);
        }
        return doc;
    }

    /**
    * Replaces the legacy ids of tracks and items in the database with the ids of the
    * matching fields and field values of the coding scheme.
    */
    private void updateDatabaseReferencesToCodingScheme(SS3CodingScheme cScheme, SS3Database db) {
        // For each field, the ids of items under the field's legacy track are compared without
        // regard to case with each value's legacy id and replaced by the value's id; items that
        // match no value keep their ids. Example: a value with legacy id "a" and id "x" turns an
        // item with id "A" into "x".
        HashMap fields = cScheme.getFields();
        Set set = fields.keySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            Object value = fields.get(key);
            SS3Field field = (SS3Field)value;
            String fieldLegacyID = field.getLegacyID();

            Iterator valuesIterator = field.getValuesAsList().iterator();
            while(valuesIterator.hasNext()){
                SS3FieldValue fValue = (SS3FieldValue)valuesIterator.next();
                String legacyValueID = fValue.getLegacyID();
                if (legacyValueID != null &&
                        legacyValueID.length() > 0) {
                    // The track is looked up by the field's legacy id for each value that has a
                    // legacy id, before the track's own id is changed further down.
                    SS3Track track = db.getTrack(fieldLegacyID);
                    if (track != null) {
                        ArrayList entities = track.getEntities();
                        for (int i = 0; i < entities.size(); i++) {
                            SS3Entity entity = (SS3Entity)entities.get(i);
                            ArrayList items = entity.getItemsAsList();
                            for (int j = 0; j < items.size(); j++) {
                                SS3Item item = (SS3Item)items.get(j);
                                if (item.getId().equalsIgnoreCase(legacyValueID)) {
                                    //updating id now because we know this item is associated with
                                    //a field value.
                                    item.setId(fValue.getId());
                                }
                            }
                        }
                    }
                }
            }
            // The track is renamed only after the value loop, which still looks it up by this
            // legacy id; a field without a legacy id leaves tracks unchanged.
            if (fieldLegacyID != null &&
                    fieldLegacyID.length() > 0) {
                SS3Track track = db.getTrack(fieldLegacyID);
                if (track != null) {
                    track.setId(field.getId());
                }
            }
        }
    }

    /**
     * If the SS2 file has a coding scheme, then have the user update the coding scheme.
     * @param fileName
     * @param codingScheme
     */
    private void loadLegacyCodingScheme(String fileName, HashMap codingScheme) {
        // Built with the file name and the raw legacy scheme map; the panel's parent frame owns
        // the dialog.
        CodingSchemeUpdateDialog updateDialog =
                new CodingSchemeUpdateDialog(fileName, codingScheme, ssPanel, ssPanel.getParentFrame());
        updateDialog.setVisible(true);
    }

    /**
     * Checks whether a child of the top node already holds an excerpt with the same name.
     * @param excerpt
     * @return true if the excerpt is already loaded
     */
    private boolean isExcerptLoaded(Excerpt excerpt) {
        // Compares excerpt names only among the top node's direct children; a child whose user
        // object is not an Excerpt throws a cast exception that is caught, so that child is just
        // skipped.
        Enumeration e = topNode.children();
        while (e.hasMoreElements()) {
            Object obj = e.nextElement();
            try {
                DefaultMutableTreeNode ex = (DefaultMutableTreeNode) obj;
                Object uo = ex.getUserObject();
                Excerpt ex1 = (Excerpt) uo;
                if (ex1.getExcerpt().equals(excerpt.getExcerpt())) {
                    return true;
                }
            } catch (Exception exe) {
            }
        }
        return false;
    }

    /** Adds excerpt to the list of excerpts.
     * If the excerpt has already been loaded, this function
     *  simply returns.
     * @param excerpt an excerpt to add
     */
    public void addExcerpt(Excerpt excerpt) {
        // Keeps a second node from being added for an excerpt name that is already listed.
        if (isExcerptLoaded(excerpt)) {
            return;
        }
        DefaultMutableTreeNode cNode = new DefaultMutableTreeNode(excerpt);
        topNode.add(cNode);
    }

    public void adddNewDatabase(File file) {
        // Adds a node labelled with the file name only; the file itself is not loaded.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(file.getName());
        topNode.add(node);
    }

    /**
     * Walks the folder's entries in the order listFiles returns them. Movie and text files and any
     * folder named "movies", in any letter case, are left out; other files load into node, and
     * each sub-folder gets its own labelled node that is filled before it is attached.
     */
    private void addDirectory(DefaultMutableTreeNode node, File file, File zipFile) {
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            File nFile = files[i];
            if (nFile.isFile() && !Util.isMovieFile(nFile.getName()) && !Util.isTextFile(nFile.getName())) {
                addFile(node, nFile, zipFile);
            } else if (nFile.isDirectory() && !nFile.getName().equalsIgnoreCase("movies")) {
                DefaultMutableTreeNode dirNode = new DefaultMutableTreeNode(nFile.getName());
                addDirectory(dirNode, nFile, zipFile);
                node.add(dirNode);
            }
        }
    }

    /**
     * Recursively creates the file tree
     * @param file
     * @return a node
     */
    public DefaultMutableTreeNode createNode(File file, File zipFile) {
        // create the directory node
        String cDirName = file.getName();
        // strip the temp directory prefix and known extensions from the file name
        if (cDirName.startsWith(SS3Database.tempDirectoryPrefix)) {
            // Drops four leading characters when the name starts with
            // SS3Database.tempDirectoryPrefix.
            cDirName = cDirName.substring(4);
        }
        if (cDirName.endsWith(SS3Database.zipFileExtension)) {
            // Each suffix check runs in turn and removes four trailing characters, so a name can
            // lose more than one suffix; for example "corpus.ssc" becomes "corpus".
            cDirName = cDirName.substring(0, cDirName.length() - 4);
        }
        if (cDirName.endsWith(SS3Database.dbFileExtension)){
            cDirName = cDirName.substring(0, cDirName.length() - 4);
        }

        if (cDirName.endsWith(".ssc")) {
            cDirName = cDirName.substring(0, cDirName.length() - 4);
        }
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(cDirName);
        // A path that is neither a file nor a directory still gets a node, with no children.
        if (file.isDirectory()) {
            addDirectory(node, file, zipFile);
        } else if (file.isFile()) {
            addFile(node, file, zipFile);
        }
        return node;
    }
}
