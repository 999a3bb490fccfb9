/*
 * Lists the participants or the annotators of a macro unit as rows in a scrolled pane, under a
 * fixed header with the title and an Add button. The row list is shared with the caller and with
 * each row. The dialog's callback appends a new row to both the list and the panel. When a row
 * leaves the panel, a container listener drops that person's ID from the database's selection.
 */
package edu.bu.signstream.ui.panels.newDatabase;

import edu.bu.signstream.common.util.UserInterfaceUtil;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.common.util.vo.ss3.participants.ParticipantsLibrary;
import edu.bu.signstream.common.util.vo.ss3.participants.SS3Participant;
import edu.bu.signstream.ui.panels.AnnotatorsDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The participants or the annotators of a macro unit: one ParticipantView row each, under a
 * title with an "Add" button. The rows are kept in the list given by the macro unit panel, which
 * reads them when the user confirms.
 */
public class ParticipantsPaneScrolledView extends JScrollPane {
	private static final long serialVersionUID = 1L;

	private final ArrayList<ParticipantView> views;
	private final ParticipantsLibrary library;
	private final AnnotatorsDialog annotatorsDialog;
	private final JPanel rowsPanel = new JPanel();

	/**
	 * @param db the macro unit's database; a removed row's person is taken out of it
	 * @param isParticipants true for participants, false for annotators
	 */
	public ParticipantsPaneScrolledView(ArrayList<ParticipantView> views, ParticipantsLibrary library,
			SS3Database db, String title, Dimension size, boolean isParticipants) {
		// Kept by reference, so the rows added or removed here are the ones the caller reads.
		this.views = views;
		this.library = library;
		this.annotatorsDialog = new AnnotatorsDialog(library, isParticipants, person -> {
			// A person just added is not referred to by any tier, so Remove starts enabled. The
			// library fills both slots because the row uses only the one picked by isParticipants.
			ParticipantView view = new ParticipantView(person, isParticipants, false, library, library, views);
			views.add(view);
			rowsPanel.add(view);
			// Revalidate and repaint so the appended row is laid out and drawn at once.
			rowsPanel.revalidate();
			rowsPanel.repaint();
		});

		rowsPanel.setLayout(new BoxLayout(rowsPanel, BoxLayout.Y_AXIS));
		for (ParticipantView view : views) {
			rowsPanel.add(view);
		}
		rowsPanel.addContainerListener(new ContainerAdapter() {
			@Override
			public void componentRemoved(ContainerEvent e) {
				// Only ParticipantView rows are ever added to rowsPanel, so the cast holds. The
				// selection is copied, filtered by ID and set back; a person not in it leaves the
				// list as it was.
				SS3Participant person = ((ParticipantView) e.getChild()).getParticipant();
				ArrayList<SS3Participant> selected = new ArrayList<SS3Participant>(
						isParticipants ? db.getSelectedParticipants() : db.getSelectedAnnotators());
				selected.removeIf(p -> p.getId().equals(person.getId()));
				if (isParticipants) {
					db.setSelectedParticipants(selected);
				} else {
					db.setSelectedAnnotators(selected);
				}
			}
		});
		JPanel viewPanel = new JPanel(new BorderLayout());
		// In the NORTH slot the rows keep their preferred height at the top instead of stretching
		// over the viewport.
		viewPanel.add(rowsPanel, BorderLayout.NORTH);
		setViewportView(viewPanel);

		JLabel titleLbl = new JLabel(title);
		UserInterfaceUtil.setLabelLNF(titleLbl);
		JButton addBtn = new JButton("Add");
		UserInterfaceUtil.setButtonsLNF(addBtn);
		addBtn.addActionListener(e -> {
			// The dialog is given the people already shown, read from the shared list when Add is
			// clicked.
			ArrayList<SS3Participant> shown = new ArrayList<SS3Participant>();
			for (ParticipantView view : views) {
				shown.add(view.getParticipant());
			}
			annotatorsDialog.display(this, shown);
		});
		JPanel header = new JPanel(new BorderLayout());
		header.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 5));
		header.add(titleLbl, BorderLayout.WEST);
		header.add(addBtn, BorderLayout.EAST);
		setColumnHeaderView(header);

		setPreferredSize(size);
		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
	}

	public AnnotatorsDialog getAnnotatorsDialog() {
		return annotatorsDialog;
	}

	public ParticipantsLibrary getParticipantLibrary() {
		return library;
	}

	public boolean isParticipantViewListEmpty() {
		return views.isEmpty();
	}
}
