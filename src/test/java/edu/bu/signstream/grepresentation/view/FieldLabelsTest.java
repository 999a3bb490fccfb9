package edu.bu.signstream.grepresentation.view;

import static edu.bu.signstream.grepresentation.fields.AnnotationFixture.wrapper;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static edu.bu.signstream.ui.panels.codingScheme.FieldEditorFixture.*;
import static org.junit.Assert.*;

import edu.bu.signstream.grepresentation.fields.nonManualField.ChainedEventsEntity;
import edu.bu.signstream.grepresentation.fields.nonManualField.NonManualFieldWrapper;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.ui.MainWindowFixture;
import edu.bu.signstream.ui.panels.codingScheme.CSFieldDialog;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.Test;

/**
 * The non-manual label list of an utterance-view pane: a clicked label makes its field the target
 * of the tool bar, and the pane's buttons hide the selected field, show the default fields again,
 * or show only the fields with annotations.
 */
public class FieldLabelsTest {

    @Test
    public void clickedLabelBecomesTheTargetOfTheToolBar() throws Exception {
        SegmentTemplate pane = annotatedPane();
        // Leaves only the annotated eye brows field in the list, so row 0 is field "1".
        click(pane, "Display Non-empty");
        LabelObject brows = pressLabel(pane, 0);
        assertEquals("1", brows.getFieldID());
        // The tool bar must target the same field object, not an equal copy.
        assertSame(brows.getField(), SS3Singleton.getMediaToolBar().activeField());
        assertTrue(brows.getWrapper().isSelectedNHighlighted());
        assertTrue(edt(() -> button(pane, "Hide Selected Field").isEnabled()));
    }

    @Test
    public void selectedFieldIsHiddenAndTheDefaultOrNonEmptyFieldsShownAgain() throws Exception {
        SegmentTemplate pane = annotatedPane();
        // head nod is kept on the tier through the field window's "Tier" column
        CSFieldDialog dialog = openFieldDialog(pane);
        selectRow(dialog, "3");
        edt(() -> {
            JXTreeTable table = findAll(dialog, JXTreeTable.class).get(0);
            // Column 4 is the "Tier" column; true keeps head nod shown on the tier.
            table.setValueAt(true, table.getSelectedRow(), 4);
            MainWindowFixture.button(dialog, "Done").doClick();
            return null;
        });
        assertEquals(List.of("1", "3"), labels(pane));

        // Row 1 is head nod, field "3".
        pressLabel(pane, 1);
        click(pane, "Hide Selected Field");
        assertEquals(List.of("1"), labels(pane));
        // Nothing is selected once the field is hidden, so the button is disabled.
        assertFalse(edt(() -> button(pane, "Hide Selected Field").isEnabled()));

        click(pane, "Refresh Default Display");
        // Head nod is back because it is now a default field of the tier.
        assertEquals(List.of("1", "3"), labels(pane));
        click(pane, "Display Non-empty");
        // Head nod has no annotation, so only eye brows remains.
        assertEquals(List.of("1"), labels(pane));
    }

    /** The first pane of a fresh utterance view, with eye brows raised in its utterance. */
    private static SegmentTemplate annotatedPane() throws Exception {
        SegmentTemplate pane = openUtteranceView();
        NonManualFieldWrapper brows = (NonManualFieldWrapper) wrapper(pane.getSegment(), "1");
        edt(() -> {
            // Draws an event from 0.3 to 0.5 s and gives it value "1" at its midpoint, 0.4 s.
            brows.mousePressedAlt(new Point(x(0.3), 10), null);
            brows.mouseDragged(new Point(x(0.5), 10), null);
            brows.mouseReleased(new Point(x(0.5), 10), null);
            brows.setValue((ChainedEventsEntity) brows.getField().getEntityAt(x(0.4)), "1");
            return null;
        });
        return pane;
    }

    /** Presses the mouse on a row of the pane's label list, as a click starts. */
    private static LabelObject pressLabel(SegmentTemplate pane, int row) throws Exception {
        JList<?> list = edt(() -> list(pane));
        Rectangle cell = edt(() -> list.getCellBounds(row, row));
        // Press and release at 5 px into the cell, at half its height. The field is selected on
        // the press.
        mouse(list, MouseEvent.MOUSE_PRESSED, cell.x + 5, cell.y + cell.height / 2, 0, 1);
        mouse(list, MouseEvent.MOUSE_RELEASED, cell.x + 5, cell.y + cell.height / 2, 0, 1);
        return edt(() -> (LabelObject) list.getModel().getElementAt(row));
    }

    private static List<String> labels(SegmentTemplate pane) throws Exception {
        return edt(() -> {
            List<String> ids = new ArrayList<>();
            JList<?> list = list(pane);
            for (int i = 0; i < list.getModel().getSize(); i++) {
                ids.add(((LabelObject) list.getModel().getElementAt(i)).getFieldID());
            }
            return ids;
        });
    }

    private static JList<?> list(SegmentTemplate pane) {
        return findAll(pane.getNonmanView().getLabelView(), JList.class).get(0);
    }

    /** The pane's button with the tool tip; the label view replaces its buttons as it reloads. */
    private static AbstractButton button(SegmentTemplate pane, String tip) {
        for (AbstractButton b : findAll(pane.getNonmanView().getLabelView().getButtonPanel(), AbstractButton.class)) {
            if (tip.equals(b.getToolTipText())) {
                return b;
            }
        }
        throw new AssertionError("No button " + tip);
    }

    private static void click(SegmentTemplate pane, String tip) throws Exception {
        edt(() -> {
            button(pane, tip).doClick();
            return null;
        });
    }
}
