package edu.bu.signstream.grepresentation.view;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import org.junit.Test;

/**
 * The utterance view: the previous and next utterance buttons, picking an utterance from a pane's
 * list, and seeking by clicking an empty part of a pane.
 */
public class UtteranceNavigationTest {

    @Test
    public void movesToNextAndPreviousUtteranceAndPicksFromTheList() throws Exception {
        macroUnitWithUtterances();
        openUtterance(0);
        SegmentTemplate pane = pane(0);

        // next moves to U2 and the player follows; at the end a warning is shown
        click(pane, " Next Utterance >");
        assertEquals("U2", utteranceOf(pane));
        // U2 spans 1.0 to 1.5 s, so opening it moves the player to its start.
        awaitPlayerAt(1.0);
        // The click goes through later so that expectMessage can answer the warning it raises
        // while the click is still pending; await then waits for the click to return.
        Task next = later(() -> button(pane, " Next Utterance >").doClick());
        expectMessage("Resource Update", "Next utterance does not exist");
        next.await();
        assertEquals("U2", utteranceOf(pane));
        click(pane, "< Prev Utterance");
        assertEquals("U1", utteranceOf(pane));
        // U1 spans 0.2 to 0.7 s; going back seeks to its start.
        awaitPlayerAt(0.2);

        // picking the second row of the list opens U2
        edt(() -> {
            pane.getSegmentControlPanel().getUtteranceList().setSelectedIndex(1);
            return null;
        });
        assertEquals("U2", utteranceOf(pane));
        awaitPlayerAt(1.0);
        backToDatabaseView();
    }

    @Test
    public void clickingAnEmptyPartOfTheGlossPaneSeeks() throws Exception {
        macroUnitWithUtterances();
        openUtterance(1);
        // a press where the gloss pane has no field row moves the player to that time
        SegmentGraphicRepresentation gloss = edt(() -> pane(0).getSignView().getSegmentGraphicRep());
        // Fifty pixels below the graph's preferred height lies past every field row.
        int below = edt(() -> gloss.getPreferredSize().height + 50);
        // 1.2 s falls inside U2, so the seek stays within the open utterance.
        mouse(gloss, MouseEvent.MOUSE_PRESSED, x(1.2), below, 0, 1);
        mouse(gloss, MouseEvent.MOUSE_RELEASED, x(1.2), below, 0, 1);
        // The wider 0.01 s tolerance allows for x() rounding the time to a whole coordinate.
        awaitPlayerAt(1.2, 0.01);
        backToDatabaseView();
    }
}
