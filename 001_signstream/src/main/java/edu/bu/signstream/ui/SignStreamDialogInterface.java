package edu.bu.signstream.ui;

/**
 * Callbacks run by ConfirmationDialog when the user answers.
 */
public interface SignStreamDialogInterface
{
	/**
	 * Defines how to handle saving of changes when Yes option is selected from the confirmation
	 * dialog.
	 */
	boolean saveChanges();
	
	/**
	 * Defines how to handle discarding of changes when No option is selected from the confirmation
	 * dialog.
	 */
	void discardChanges();
}
