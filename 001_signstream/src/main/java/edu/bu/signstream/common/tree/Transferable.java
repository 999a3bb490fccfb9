/*
 * Lets a class serve as drag-and-drop data within the same JVM by offering exactly one data
 * flavor, named after the class clazz() returns. The data handed over is the object itself, and
 * any other flavor is refused.
 */
package edu.bu.signstream.common.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

public interface Transferable extends java.awt.datatransfer.Transferable {

	@Override
	default DataFlavor[] getTransferDataFlavors() {
		// A ClassNotFoundException from resolving the flavor's class name is rethrown unchecked.
		String mime = DataFlavor.javaJVMLocalObjectMimeType + String.format(";class=\"%s\"", clazz().getName());
		try {
			return new DataFlavor[] { new DataFlavor(mime) };
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	default boolean isDataFlavorSupported(DataFlavor flavor) { return flavor.equals(getTransferDataFlavors()[0]); }
	
	@Override
	default Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
	    if (!flavor.equals(getTransferDataFlavors()[0]))
	        throw new UnsupportedFlavorException(flavor);
	    return this;
	}
	
	Class<? extends Transferable> clazz();
	
}
