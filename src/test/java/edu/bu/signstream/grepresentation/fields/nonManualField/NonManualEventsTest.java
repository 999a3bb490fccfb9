package edu.bu.signstream.grepresentation.fields.nonManualField;

import static edu.bu.signstream.grepresentation.fields.AnnotationFixture.*;
import static edu.bu.signstream.grepresentation.view.ViewsFixture.*;
import static edu.bu.signstream.ui.MainWindowFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.bu.signstream.common.util.ErrorMessages;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Item;
import edu.bu.signstream.grepresentation.fields.Event;
import edu.bu.signstream.grepresentation.fields.Field;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.mediaControl.MediaToolbarCommons;
import edu.bu.signstream.time.Time;

import java.awt.Point;
import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

/**
 * Non-manual events of a tier, edited through the eye brows wrapper as the pane's mouse listener
 * drives it.
 */
public class NonManualEventsTest {
    private NonManualFieldWrapper wrapper;

    private static Point at(double seconds) throws Exception {
        return new Point(x(seconds), 10);
    }

    /** Alt-press, drag and release, as for a new event. */
    private ChainedEventsEntity draw(double from, double to) throws Exception {
        return edt(() -> {
            wrapper.mousePressedAlt(at(from), null);
            wrapper.mouseDragged(at(to), null);
            wrapper.mouseReleased(at(to), null);
            return (ChainedEventsEntity) wrapper.getField().getEntityAt(x((from + to) / 2));
        });
    }

    /** A plain drag from one x to another, as on an event edge. */
    private void drag(double from, double to) throws Exception {
        edt(() -> {
            wrapper.mouseDragged(new Point((int) Math.round(from), 10), null);
            wrapper.mouseDragged(new Point((int) Math.round(to), 10), null);
            wrapper.mouseReleased(new Point((int) Math.round(to), 10), null);
            return null;
        });
    }

    /** The time of the row at an x coordinate. */
    private Time time(int x) throws Exception {
        return edt(() -> panel().getZoomer().getCoordinateTimeConvertor().convertCoordinateToTimeInfo(x).in(wrapper.timeRange()));
    }

    private Task menu(ChainedEventsEntity entity, String item) throws Exception {
        JPopupMenu menu = edt(() -> wrapper.createPopupMenu(entity));
        for (JMenuItem i : findAll(menu, JMenuItem.class)) {
            if (item.equals(i.getText())) {
                return later(i::doClick);
            }
        }
        throw new AssertionError("No menu item " + item);
    }

    @Test
    public void eventsAreDrawnResizedGivenOnsetsAndDeletedWithoutOverlapping() throws Exception {
        wrapper = (NonManualFieldWrapper) wrapper(utteranceSegment(macroUnitWithUtterances().getDefaultSegment()), "1");
        Field field = wrapper.getField();

        // a new event inside the second utterance takes the value picked for it.
        ChainedEventsEntity a = draw(1.0, 1.3);
        edt(() -> {
            wrapper.setValue(a, "1");
            return null;
        });
        assertEquals("raised", a.getValue().getText());
        assertEquals("U2", a.getParentEntities().get(0).getEvent().getText());

        // dragging the end edge moves it; the next event's start cannot pass it.
        drag(a.getEndTimeCoordinate(), x(1.4));
        assertEquals(time(x(1.4)), a.getEndTimeInfo());
        ChainedEventsEntity b = draw(1.6, 1.8);
        drag(a.getEndTimeCoordinate(), x(1.7));
        assertEquals(time(x(1.4)), a.getEndTimeInfo());
        drag(b.getStartTimeCoordinate(), a.getEndTimeCoordinate());
        assertEquals(a.getEndTimeInfo(), b.getStartTimeInfo());

        // no room for an offset before the next event; an onset is added before the value.
        Task offset = menu(a, ChainedEventsEntity.ADD_OFFSET);
        expectMessage("Error", ErrorMessages.CHAINS_CANNOT_OVERLAP);
        offset.await();
        assertNull(a.getOffset());
        menu(a, ChainedEventsEntity.ADD_ONSET).await();
        assertEquals(a.getValue().getStartTimeInfo(), a.getOnset().getEndTimeInfo());
        assertTrue(a.getOnset().getStartTimeInfo().lessThan(a.getOnset().getEndTimeInfo()));
        assertEquals(List.of(ChainedEventsEntity.ONSET_ID, "1"),
                a.getSS3Entity().getItems().stream().map(SS3Item::getId).collect(Collectors.toList()));

        // the clicked onset may not end past the value, but may end inside it.
        Time onsetEnd = a.getOnset().getEndTimeInfo();
        edt(() -> {
            wrapper.mouseClicked(new Point((int) Math.round(a.getOnset().getStartTimeCoordinate() + 1), 10), null);
            Event onset = wrapper.getSelectedEvent();
            SS3Singleton.getMediaToolBar().selectEvent(onset, a, field);
            return null;
        });
        assertEquals(a.getOnset(), wrapper.getSelectedEvent());
        Task past = later(() -> MediaToolbarCommons.setSelectedEventEndTime(seconds(1.45)));
        expectMessage("Error", ErrorMessages.SET_END_INITIAL_HOLD_CANT_DELETE_VALUE);
        past.await();
        assertEquals(onsetEnd, a.getOnset().getEndTimeInfo());
        Time inside = seconds(1.1);
        assertTrue(edt(() -> MediaToolbarCommons.setSelectedEventEndTime(inside)));
        assertEquals(inside, a.getOnset().getEndTimeInfo());
        assertEquals(inside, a.getValue().getStartTimeInfo());

        // the delete confirmation removes the event from its field.
        menu(b, "Delete").await();
        edt(() -> {
            for (Window w : Window.getWindows()) {
                for (JPopupMenu popup : findAll(w, JPopupMenu.class)) {
                    for (AbstractButton button : findAll(popup, AbstractButton.class)) {
                        if (popup.isShowing() && "Proceed".equals(button.getText())) {
                            button.doClick();
                            return null;
                        }
                    }
                }
            }
            throw new AssertionError("No confirmation");
        });
        assertEquals(List.of(a), field.getAllEntities());

        // an offset after an event that ends near the end of the video stops there.
        ChainedEventsEntity c = draw(1.7, 1.95);
        menu(c, ChainedEventsEntity.ADD_OFFSET).await();
        assertEquals(c.getValue().getEndTimeInfo(), c.getOffset().getStartTimeInfo());
        assertEquals(wrapper.timeRange().end(), c.getOffset().getEndTimeInfo());
    }
}
