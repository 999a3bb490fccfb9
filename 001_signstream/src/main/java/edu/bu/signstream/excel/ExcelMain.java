package edu.bu.signstream.excel;

import edu.bu.signstream.common.files.FilesLocation;
import edu.bu.signstream.common.util.ImageMaker;
import edu.bu.signstream.common.util.Sorter;
import edu.bu.signstream.common.util.Util;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Entity;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.SS3SignStreamApplication;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.zip.ZipInputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileView;

/**
 * 
 *  Open Zip File and unzip it
 */

public class ExcelMain {

	
	/**
	 * Asks for a database archive and extracts it. Any exception is printed and also logged at
	 * SEVERE.
	 */
	public static void main(String[] a )
	{
		try
		{
			ExcelMain main = new ExcelMain();
			main.excell();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			SS3SignStreamApplication.logger.log(Level.SEVERE, "Exception", ex);
		}
	}
	
	/**
	 * openZipDatabase returns null on cancel or on a non-Windows look and feel. unzipDirectory
	 * then fails on the null file, and main catches the resulting exception.
	 */
	public void excell()
	{
		// open DB
		File file = openZipDatabase();
		
		// unzip archive
		unzipDirectory(file);
	}
	
	/**
	 * Method makes list of glosses based on the entity list
	 * @param entities List of entities from DB
	 * @return List of glosses, the first element is all glosses joined
	 * 
	 */
	public ArrayList<String> getSentenceGloss(ArrayList<SS3Entity> entities)
   {
    	// 1)Start Time as the key, Entity text value as string
    	HashMap<String, String> map = new HashMap<String, String>();
    	// 2)List of start times
    	ArrayList<String> startTimes = new ArrayList<String>();
    	
    	// Collects every gloss in start-time order, each followed by two spaces.
    	StringBuffer bf = new StringBuffer();
    	
    	for(SS3Entity entity : entities)
    	{
    		// The start time becomes a string map key. Entities sharing a start time share one key
    		// and appear twice in startTimes.
    		String startTime = entity.getStartTime() + "";
    		startTimes.add(startTime);
    		String endCompound = entity.getEndCompoundEntityID();
    		ArrayList<SS3Item> items = entity.getItems();
    		for(SS3Item item: items)
    		{
    			String txt = item.getText();
    			// Items of an entity with a non-blank end-compound id are marked with a trailing "
    			// +".
    			if(txt != null && txt.trim().length()>0 && !txt.trim().endsWith("Hold")
    					&& endCompound != null && endCompound.trim().length() > 0)
    			{
    				txt += " +";
    			}
    			//skip empty values and all with hold value
    			if(txt != null && txt.trim().length()>0 && !txt.trim().endsWith("Hold"))
    			{
    				// A later accepted item overwrites an earlier one for the same start time.
    				map.put(startTime, txt);
    			}
    		}
    	}
    	
    	int[] sortedStartTime = Sorter.sortPrimitivInt(startTimes);
    	
    	ArrayList<String> glosses = new ArrayList<String>();
    	for(int i=0; i<sortedStartTime.length; i++) 
    	{
    		String key = sortedStartTime[i] + "";
    		// A start time whose items were all empty or "Hold" has no entry and is skipped.
    		String gloss = map.get(key);
    		if(gloss == null)
    		{
    			continue;
    		}
    		glosses.add(gloss);
    		bf.append(gloss);
    		bf.append("  ");
    	}
    	
    	// Index 0 holds the joined string and the per-entity glosses shift to 1..n. For example,
    	// "A" at 0 and "B" at 500 give ["A  B  ", "A", "B"].
    	glosses.add(0, bf.toString());
    	
    	return glosses;
   }
   
	/**
	 * Method opens database
	 * @return database
	 */
	public File openZipDatabase()
    {
            File selectedFile = null;
            FilesLocation location = SS3Singleton.getFilesLocation();

            // The chooser is shown only under the Windows system look and feel; otherwise no
            // dialog appears and null is returned.
            if("com.sun.java.swing.plaf.windows.WindowsLookAndFeel".equalsIgnoreCase(UIManager.getSystemLookAndFeelClassName()))
            {
                JFileChooser fc = new JFileChooser();
                fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

                String dbLocation = location.getLastOpenedDatabaseLocation();

                // Adds the .ss3.zip filter as one option; the accept-all filter stays available.
                fc.addChoosableFileFilter(new SignStream3FilesFilter());

                File file = new File(dbLocation);
                String absPath = file.getAbsolutePath();
                // Preselects the last opened database, resolving a relative path against the
                // working directory.
                fc.setSelectedFile(new File(absPath));
                fc.setFileView(new ImageFileView());

                int returnVal = fc.showOpenDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION)
                {
                    selectedFile = fc.getSelectedFile();
                }
            }

            return selectedFile;

   }
	
	/**
	 * Extracts every entry of the zip file into a "tmp_" directory as numbered xml files.
	 * @param zFile zip file
	 * @return the directory with the extracted files, or null on I/O error
	 */
	private File unzipDirectory(File zFile)
    {
            try
            {
                String name = zFile.getName();
                // Only the final ".zip" is removed, so "a.ss3.zip" yields the directory
                // "tmp_a.ss3".
                if(name.endsWith(".zip"))
                {
                    name = name.substring(0, name.length() - 4);
                }

                FileInputStream fin = new FileInputStream(zFile.getPath());
                // Created relative to the working directory, not beside the archive. An existing
                // directory is reused and its numbered files are overwritten.
                File tmpDir = new File("tmp_" + name);
                tmpDir.mkdir();

                ZipInputStream zin = new ZipInputStream(fin);
                int i = 0;
                while(zin.getNextEntry() != null)
                {
                    // Entry names are ignored and entries are numbered in archive order:
                    // file0.xml, file1.xml, and so on. A directory entry yields an empty file.
                    String fileName = tmpDir.getName() + File.separator + "file" + i + ".xml";
                    OutputStream os = new FileOutputStream(fileName);
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at the end of the current entry, which ends this loop before
                    // getNextEntry advances.
                    while((length = zin.read(buffer)) > 0)
                    {
                        os.write(buffer, 0, length);
                    }
                    os.close();
                    i++;
                }
                zin.close();

                return tmpDir;
            }
            catch(IOException e)
            {
                System.out.println("IOException :" + e);
                return null;
            }
   }
	
	/**
	 * Method opens database directory
	 * @return database
	 */
	private File openDatabase()
    {
            File selectedFile = null;
            FilesLocation location = SS3Singleton.getFilesLocation();

            if("com.sun.java.swing.plaf.windows.WindowsLookAndFeel".equalsIgnoreCase(UIManager.getSystemLookAndFeelClassName()))
            {
                JFileChooser fc = new JFileChooser();
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                String dbLocation = location.getLastOpenedDatabaseLocation();

                File file = new File(dbLocation);
                String absPath = file.getAbsolutePath();
                fc.setSelectedFile(new File(absPath));
                fc.setFileView(new ImageFileView());

                int returnVal = fc.showOpenDialog(null);
                if(returnVal == JFileChooser.APPROVE_OPTION)
                {
                    selectedFile = fc.getSelectedFile();
                }
            }

            return selectedFile;
   }
	
	
	class SignStream3FilesFilter extends javax.swing.filechooser.FileFilter
    {
		
        //Accept all directories and all .ss3.zip files.
        public boolean accept(File f)
        {
            // Directories stay accepted so the user can navigate. The suffix test below is
            // case-sensitive.
            if(f.isDirectory())
            {
                return true;
            }

            if(f.getName().endsWith(".ss3.zip"))
            {
                return true;
            }

            return false;
        }

        //The description of this filter
        public String getDescription()
        {
            return "Accepts SignStream3 files only.";
        }

    }
	
	
	/**
	 * Returning null from these methods lets the look and feel's default view decide.
	 */
	class ImageFileView extends FileView
    {
        public String getName(File f)
        {
            return null; //let the L&F FileView figure this out
        }

        public String getDescription(File f)
        {
            return null; //let the L&F FileView figure this out
        }

        public Boolean isTraversable(File f)
        {
            return null; //let the L&F FileView figure this out
        }

        /**
         * method returns the text displayed in the type column
         */
        public String getTypeDescription(File f)
        {
            String type = null;
            // A directory is labelled as a SignStream file when it holds at least one file
            // accepted by SignStreamFileFilter. It is listed again on every call, and listFiles
            // returns null for an unreadable directory.
            if(f.isDirectory())
            {
                FileFilter filter = new SignStreamFileFilter();
                File [] filteredFiles = f.listFiles(filter);
                if(filteredFiles!=null && filteredFiles.length>0)
                {
                    type = "SignStream file";
                }
            }

            return type;
        }

        /**
         * method returns icon
         */
        public Icon getIcon(File f)
        {
            Icon icon = null;
            if(f.isDirectory())
            {
                FileFilter filter = new SignStreamFileFilter();
                File [] filteredFiles = f.listFiles(filter);
                if(filteredFiles!=null && filteredFiles.length>0)
                {
                    icon = new ImageIcon(ImageMaker.PALETTE_ICON, "SignStream");
                }
            }

            return icon;
        }
    }
	
	class SignStreamFileFilter implements FileFilter
    {
        //Accept SignStream3 xml files only.
        public boolean accept(File file)
        {
            // The decision rests on the file name alone.
            if(Util.isXML3File(file.getName()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }


}
