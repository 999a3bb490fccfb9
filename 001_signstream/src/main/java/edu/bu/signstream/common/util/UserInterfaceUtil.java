/*
 * Static helpers that give Swing components a compact look and open file or directory pickers. The
 * styling methods keep each component's font family but switch to a small plain size. Several of
 * them also set preferred and maximum size from measured text or the component's minimum size. The
 * two pickers use a JFileChooser when the system look and feel is the Windows one, and an AWT
 * FileDialog otherwise. On the FileDialog path the application's menu bar is disabled while the
 * modal dialog is open. The dialog title font and colour are created on first request and cached
 * in static fields.
 */
package edu.bu.signstream.common.util;

import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class UserInterfaceUtil {

	/**
	 * Cache for getDialogTitleFont and getDialogTitleColor below; each stays null until its getter
	 * is first called.
	 */
	private static Font dialogTitleFont = null;
	private static Color dialogTitleColor = null;

	
	  /**
	   * Codes for selectFile's filter argument, compared by value. Any value matching none of the
	   * branches, such as ALL_FILES_FILTER, attaches no filter.
	   */
	  public static int ALL_FILES_FILTER = -1;
	  public static int VIDEO_FILES_FILTER = 0;
	  public static int GRAPH_FILES_FILTER = 1;
	  public static int AUDIO_FILES_FILTER = 2;
	  public static int TEXTGRID_FILES_FILTER = 3;

	/**
	 * Builds the font only on the first call, then returns that same instance every time.
	 */
	public static Font getDialogTitleFont() {

		if (dialogTitleFont == null) {
			dialogTitleFont = new Font("Times-Roman", Font.BOLD | Font.ITALIC, 16);
		}

		return dialogTitleFont;
	}

	/**
	 * Sets only position, span and fill. Weights, insets, anchor and padding keep whatever gbc
	 * already holds, so a reused constraints object carries them into the next component.
	 */
	public static void setGridBagConstraints(GridBagConstraints gbc, int gridx, int gridy, int gridwidth, int gridheight,
			int fill) {

		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.fill = fill;

	}

	public static Color getDialogTitleColor() {

		if (dialogTitleColor == null) {
			dialogTitleColor = new Color(40, 61, 112);
		}

		return dialogTitleColor;
	}

	public static void setCheckBoxLNF(JCheckBox cb) {

		Font cbFont = new Font(cb.getFont().getName(), Font.PLAIN, 10);
		cb.setFont(cbFont);

	}

	/**
	 * Minimum size is read after the font change, so preferred and maximum size follow the new
	 * 10-point text. The red line border then replaces the default border.
	 */
	public static void setRadioBtnLNF(JRadioButton rb) {
		Font rbFont = new Font(rb.getFont().getName(), Font.PLAIN, 10);
		rb.setFont(rbFont);

		rb.setPreferredSize(rb.getMinimumSize());
		rb.setMaximumSize(rb.getMinimumSize());

		rb.setBorder(BorderFactory.createLineBorder(Color.red));
	}

	/**
	 * Metrics come from the new font before it is applied, so the size matches what will be drawn.
	 * Width is the selected item's text width, or 75 when nothing is selected. For example, a
	 * 40-pixel item gives 50 by (height + 5). Minimum size is left untouched.
	 */
	public static void setComboBoxLNF(JComboBox cb) {

		Font cbFont = new Font(cb.getFont().getName(), Font.PLAIN, 10);
		FontMetrics cbFontMetrics = cb.getFontMetrics(cbFont);
		int addCbHeight = cbFontMetrics.getHeight();
		int addCbWidth = 75;

		if (cb.getSelectedItem() != null) {
			addCbWidth = cbFontMetrics.stringWidth(cb.getSelectedItem().toString());
		}

		
		cb.setFont(cbFont);
		Dimension addCbMinSize = new Dimension(addCbWidth + 10, addCbHeight + 5);

		cb.setMaximumSize(addCbMinSize);
		cb.setPreferredSize(addCbMinSize);
	}

	/**
	 * Places the text to the left of a DropDownIcon on a grey line border.
	 */
	public static void setDropDownButtonsLNF(JButton btn) {
		Font btnFont = new Font(btn.getFont().getName(), Font.PLAIN, 11);
		
		btn.setFont(btnFont);
		btn.setIcon(new DropDownIcon());
		btn.setVerticalTextPosition(SwingConstants.CENTER);
		btn.setHorizontalTextPosition(SwingConstants.LEFT);
		btn.setBorder(BorderFactory.createLineBorder(Color.GRAY));

	}

	/**
	 * Leaves the font as it is. The margin values are rearranged: new top = old bottom, left = 0,
	 * bottom = old right, right = old top. Size is pinned to the minimum only after the icon and
	 * margin are set, so that minimum already includes them.
	 */
	public static void setDropDownButtonNoBorderLNF(JButton btn) {
	
		btn.setIcon(new DropDownIcon2());
		btn.setVerticalTextPosition(SwingConstants.CENTER);
		btn.setHorizontalTextPosition(SwingConstants.RIGHT);
		
		Insets insets = btn.getMargin();
		
		btn.setMargin(new Insets(insets.bottom, 0, insets.right, insets.top));
		
		btn.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		
		// Set the size the the minimum 
		Dimension d = btn.getMinimumSize();
		btn.setPreferredSize(d);
		btn.setMaximumSize(d);
		btn.setMaximumSize(d);

	}

	/**
	 * Applies an 11-point plain font and a line border drawn in UIPalette's background colour.
	 */
	public static void setMenuItemLNF(JComponent btn){
	
		Font btnFont = new Font(btn.getFont().getName(), Font.PLAIN, 11);
			
		btn.setFont(btnFont);
		btn.setBorder(BorderFactory.createLineBorder(UIPalette.getBackground()));
		
}
	
	/**
	 * Size comes from the button's text in the new 10-point font plus padding. For example, text
	 * 30 pixels wide with a 13-pixel font height gives 40 by 18. Making it non-focusable keeps
	 * keyboard focus on whatever held it before the click.
	 */
	public static void setButtonsLNF(JButton btn) {

		Font btnFont = new Font(btn.getFont().getName(), Font.PLAIN, 10);
		FontMetrics btnFontMetrics = btn.getFontMetrics(btnFont);
		int addBtnHeight = btnFontMetrics.getHeight();
		int addBtnWidth = btnFontMetrics.stringWidth(btn.getText());
			
		btn.setFont(btnFont);
		btn.setBorder(BorderFactory.createLineBorder(Color.darkGray));
		
		Dimension addBtnMinSize = new Dimension(addBtnWidth + 10, addBtnHeight + 5);
		
		btn.setMaximumSize(addBtnMinSize);
		btn.setPreferredSize(addBtnMinSize);
		btn.setMaximumSize(addBtnMinSize);
		btn.setFocusable(false);
	}

	/**
	 * Same sizing as setButtonsLNF but at 12 points, and focusability is left unchanged.
	 */
	public static void setButtonsLargeFontLNF(JButton btn) {

		Font btnFont = new Font(btn.getFont().getName(), Font.PLAIN, 12);

		FontMetrics btnFontMetrics = btn.getFontMetrics(btnFont);
		int addBtnHeight = btnFontMetrics.getHeight();
		int addBtnWidth = btnFontMetrics.stringWidth(btn.getText());
		btn.setFont(btnFont);

		btn.setBorder(BorderFactory.createLineBorder(Color.darkGray));
		
		Dimension addBtnMinSize = new Dimension(addBtnWidth + 10, addBtnHeight + 5);

		btn.setMaximumSize(addBtnMinSize);
		btn.setPreferredSize(addBtnMinSize);
		btn.setMaximumSize(addBtnMinSize);
	}

	/**
	 * Prepends two spaces on every call, so styling the same label twice indents it by four.
	 */
	public static void setLabelLNF(JLabel label) {
		Font lblFont = new Font(label.getFont().getName(), Font.PLAIN, 11);
		label.setFont(lblFont);
		label.setText("  " + label.getText());

	}

	public static void setTextFieldLNF(JTextField txtField) {
		Font fldFont = new Font(txtField.getFont().getName(), Font.PLAIN, 11);
		txtField.setFont(fldFont);
	}

	public static void setTextAreaLNF(JTextArea txtField) {
		Font fldFont = new Font(txtField.getFont().getName(), Font.PLAIN, 11);
		txtField.setFont(fldFont);
	}

	public static void setListLNF(JList list) {
		Font font = new Font(list.getFont().getName(), Font.PLAIN, 11);
		list.setFont(font);
	}

	/**
	 * Returns the chosen directory, or null when the dialog is cancelled. file must be non-null
	 * because its absolute path seeds the dialog. frame and title are used only on the FileDialog
	 * path, and component only on the JFileChooser path. The chooser allows files as well as
	 * directories.
	 */
	public static File selectDirectory(JFrame frame, File file, JComponent component, String title) {

		File selectedFile = null;

		if ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"
				.equalsIgnoreCase(UIManager.getSystemLookAndFeelClassName())) {
			JFileChooser fc = new JFileChooser();

			fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

			String absPath = file.getAbsolutePath();
			fc.setSelectedFile(new File(absPath));

			int returnVal = fc.showOpenDialog(component);

			if (returnVal == JFileChooser.APPROVE_OPTION) {

				selectedFile = fc.getSelectedFile();
			}

		} else {
			// Tells the macOS FileDialog to pick folders rather than files. The property is
			// system-wide and stays set after this method returns.
			System.setProperty("apple.awt.fileDialogForDirectories", "true");
			FileDialog fd = new FileDialog(frame, title, FileDialog.LOAD);
			String absPath = file.getAbsolutePath();
			fd.setDirectory(absPath);
			fd.setFile(absPath);
			// setVisible blocks until the modal dialog closes, so the menu bar stays disabled
			// exactly while the dialog is shown.
			SS3Singleton.getSignStreamApplication().getJMenuBar().setEnabled(false);
			fd.setVisible(true);
			SS3Singleton.getSignStreamApplication().getJMenuBar().setEnabled(true);

			// A null file name means the user cancelled, so selectedFile stays null.
			if (fd.getFile() != null) {
				String selectedFileName = fd.getDirectory() + File.separator + fd.getFile();
				selectedFile = new File(selectedFileName);
			}

		}

		return selectedFile;

	}

	/**
	 * Same platform split and return rules as selectDirectory, plus an optional extension filter
	 * chosen by filter. Suffix tests are case-sensitive, so a name ending in ".MOV" is not
	 * matched.
	 */
	public static File selectFile(JFrame frame, File file, JComponent component, int filter, String title) {

		File selectedFile = null;

		if ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"
				.equalsIgnoreCase(UIManager.getSystemLookAndFeelClassName())) {
			JFileChooser fc = new JFileChooser();

			fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

			String absPath = file.getAbsolutePath();
			fc.setSelectedFile(new File(absPath));

			// Each branch declares a local FileFilter and adds it as a choosable filter. The
			// chooser's own accept-all filter is not removed here.
			if (filter == VIDEO_FILES_FILTER) {

				class VideoFileFilter1 extends FileFilter {

					@Override
					public boolean accept(File file) {
						String filename = file.getName();
						return (filename.endsWith(".mov") || filename.endsWith(".mpg") || filename.endsWith("avi")
								|| filename.endsWith(".mp4"));
					}

					@Override
					public String getDescription() {
						// This description will be displayed in the dialog
						return "*.mov, *.mpg, *.mp4, *.avi";

					}
				}

				fc.addChoosableFileFilter(new VideoFileFilter1());

			} else if (filter == AUDIO_FILES_FILTER) {

				class AudioFilter extends FileFilter {
					@Override
					public boolean accept(File file) {
						String filename = file.getName();
						return ((filename.endsWith(".wav") || filename.endsWith(".mov") || filename.endsWith(".mpg")
								|| filename.endsWith("avi") || filename.endsWith(".mp4")));
					}

					@Override
					public String getDescription() {
						// This description will be displayed in the dialog
						return "*.wav, *.mov, *.mpg, *.mp4, *.avi";
					}
				}
		
					fc.addChoosableFileFilter(new AudioFilter());
				

			} else if (filter == GRAPH_FILES_FILTER) {

				class GraphFileFilter extends FileFilter {
					@Override
					public boolean accept(File file) {
						String filename = file.getName();
						return ((filename.endsWith(".txt")));
					}

					@Override
					public String getDescription() {
						// This description will be displayed in
						// the dialog
						return "*.txt";
					}
				}

				fc.addChoosableFileFilter(new GraphFileFilter());

			} else if (filter == TEXTGRID_FILES_FILTER) {

				class TextGridFilter extends FileFilter {

					@Override
					public boolean accept(File file) {
						String filename = file.getName();
						return filename.endsWith(".TextGrid");
					}

					@Override
					public String getDescription() {
						// This description will be displayed in
						// the dialog
						return "*.TextGrid";
					}
				}

				fc.addChoosableFileFilter(new TextGridFilter());

			}

			int returnVal = fc.showOpenDialog(component);

			if (returnVal == JFileChooser.APPROVE_OPTION) {

				selectedFile = fc.getSelectedFile();
			}

		} else {
			// Resets the property to false so the dialog picks files, in case selectDirectory left
			// it set to true.
			System.setProperty("apple.awt.fileDialogForDirectories", "false");
			FileDialog fd = new FileDialog(frame, title, FileDialog.LOAD);
			String absPath = file.getAbsolutePath();
			fd.setDirectory(absPath);
			fd.setFile(absPath);

			// FilenameFilter takes the directory and the name separately, and only the name is
			// tested. The suffixes mirror the JFileChooser branches above.
			if (filter == VIDEO_FILES_FILTER) {
				fd.setFilenameFilter(new FilenameFilter() {

					public boolean accept(File dir, String filename) {

						return (filename.endsWith(".mov") || filename.endsWith(".mpg") || filename.endsWith("avi")
								|| filename.endsWith(".mp4"));
					}
				});

			} else if (filter == AUDIO_FILES_FILTER) {
				fd.setFilenameFilter(new FilenameFilter() {
					public boolean accept(File dir, String filename) {

						return ((filename.endsWith(".wav") || filename.endsWith(".mov") || filename.endsWith(".mpg")
								|| filename.endsWith("avi") || filename.endsWith(".mp4")));
					}
				});

			} else if (filter == GRAPH_FILES_FILTER) {
				fd.setFilenameFilter(new FilenameFilter() {
					public boolean accept(File dir, String filename) {

						return ((filename.endsWith(".txt")));
					}
				});

			} else if (filter == TEXTGRID_FILES_FILTER) {
				// Same kind of suffix check as the other branches, written as a lambda.
				fd.setFilenameFilter((dir, name) -> name.endsWith(".TextGrid"));
			}

			// As in selectDirectory, the menu bar is disabled while the blocking dialog is visible
			// and re-enabled once it closes.
			SS3Singleton.getSignStreamApplication().getJMenuBar().setEnabled(false);
			fd.setVisible(true);
			SS3Singleton.getSignStreamApplication().getJMenuBar().setEnabled(true);

			if (fd.getFile() != null) {
				// The result joins the dialog's directory and file name with the platform
				// separator.
				String selectedFileName = fd.getDirectory() + File.separator + fd.getFile();
				selectedFile = new File(selectedFileName);
			}
		}

		return selectedFile;

	}

}
