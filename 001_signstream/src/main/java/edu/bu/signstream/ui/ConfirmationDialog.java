/*
 * Asks whether to save changes and passes the answer to a SignStreamDialogInterface. Both buttons
 * share one listener, which tells them apart by their action commands, the string forms of YES and
 * NO.
 */
package edu.bu.signstream.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ConfirmationDialog extends JDialog implements ActionListener
{
	private JButton yesBtn = new JButton("Yes");
	private JButton noBtn = new JButton("No");

	private final int YES = 0;
	private final int NO = 1;

	private JLabel title = new JLabel("Do you want to save changes?", SwingConstants.CENTER);

	private SignStreamDialogInterface dialogInterface;

	public ConfirmationDialog(SignStreamDialogInterface dialogInterface)
	{
		super();

		this.dialogInterface = dialogInterface;

		setTitle("Confirmation dialog");

		ButtonPanel btnPanel = new ButtonPanel();


		// Add buttons for "Yes" and "No"

		btnPanel.add(yesBtn);
		btnPanel.add(noBtn);

		yesBtn.setActionCommand(Integer.toString(YES));
		noBtn.setActionCommand(Integer.toString(NO));

		yesBtn.addActionListener(this);
		noBtn.addActionListener(this);

		// Marks the "Yes" button as selected

		yesBtn.setSelected(true);
		
		
		// Add title and buttons to panel

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(title, BorderLayout.CENTER);

		panel.add(btnPanel, BorderLayout.SOUTH);

	    // The panel is padded 60 pixels wider and 100 taller than its natural size to give the
	    // prompt room.
	    Dimension d = panel.getPreferredSize();
	    Dimension nD = new Dimension(d.width + 60, d.height + 100);
	    panel.setPreferredSize(nD);


	    Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(50,50));
		contentPane.add(panel, BorderLayout.CENTER);

		pack();
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{

		String command = ae.getActionCommand();

		// Parses the action command back to YES or NO. Yes disposes the dialog only when
		// saveChanges returns true, so it stays open after a failed save, while No discards the
		// changes and always closes it.
		switch (Integer.parseInt(command))
		{
		case YES:

			boolean success = dialogInterface.saveChanges();
			if(!success) return;
			else break;
		case NO:

			dialogInterface.discardChanges();
			break;

		}

		dispose();
	}

}
