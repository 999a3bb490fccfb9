/*
 * Combo box with ten preset colours, each an Item holding a colour and an empty label, drawn by a
 * custom renderer and shown through an editable custom editor. The current colour is read and
 * written through that editor, not through the combo selection. As a result, setColor and getColor
 * both depend on colorEditor having been created in the constructor.
 */
package edu.bu.signstream.ui.panels.colorChooser;

import java.awt.Color;

import javax.swing.JComboBox;

public class ColorChooser extends JComboBox{

	 /**
	  * Kept as a field because setColor and getColor go through the editor's item rather than
	  * getSelectedItem.
	  */
	 private ColorComboBoxEditor colorEditor = null;
	    
	    public ColorChooser(){
	        super(
	                new Object[]{
                    new Item(new Object[]{Color.black, ""}),
                    new Item(new Object[]{Color.gray, ""}),
                    new Item(new Object[]{Color.orange, ""}),
                    new Item(new Object[]{Color.red, ""}),
                    new Item(new Object[]{Color.blue, ""}),
                    new Item(new Object[]{Color.yellow, ""}),
                    new Item(new Object[]{Color.magenta, ""}),
                    new Item(new Object[]{Color.green, ""}),
                    new Item(new Object[]{Color.lightGray, ""}),
                    new Item(new Object[]{Color.white, ""})
	            } );
	        
	        
	        colorEditor  = new ColorComboBoxEditor();
	        this.setRenderer(new ColorRendererer());
	        this.setEditor(colorEditor);
	        // A JComboBox uses its editor only when editable, so this is what makes colorEditor
	        // display the chosen item.
	        this.setEditable(true);
	        
	    }
	    
	    public void setColor(Color color){
	        // Built with a null label, unlike the presets, which carry an empty string.
	        Item item = new Item(new Object[]{color, null});
	        colorEditor.setItem(item);
	    }
	    
	    public Color getColor(){
		    Item item = (Item)colorEditor.getItem();
	        return item.getColor();
	    }

	    /**
	     * Editability and enabled state are switched together, so a disabled chooser also stops
	     * using the editor.
	     */
	    public void setChooserEnabled(boolean enabled){
            setEditable(enabled);
            setEnabled(enabled);
        
	    }
}
