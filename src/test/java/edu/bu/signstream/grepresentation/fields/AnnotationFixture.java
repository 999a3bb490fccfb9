package edu.bu.signstream.grepresentation.fields;

import static edu.bu.signstream.grepresentation.view.ViewsFixture.panel;
import static edu.bu.signstream.ui.MainWindowFixture.edt;
import static edu.bu.signstream.ui.MainWindowFixture.findAll;

import edu.bu.signstream.common.util.vo.ss3.db.SS3GlossWindowSegment;
import edu.bu.signstream.grepresentation.fields.presentation.PresentationField;
import edu.bu.signstream.grepresentation.reguestsHandler.RequestHandler;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.time.Time;
import edu.bu.signstream.time.TimeUnit;

import java.awt.Window;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Reaches the annotation model of the running program: the database view's field of a gloss
 * window segment, the segment RequestHandler builds for a tier, and the items of a shown popup menu.
 */
public final class AnnotationFixture {
    private AnnotationFixture() {
    }

    public static Time seconds(double s) {
        // The value is rounded to whole milliseconds, for example 0.3 s becomes 300 ms.
        return SS3Singleton.getVideoTimeRange().time(Math.round(s * 1000), TimeUnit.MILLISECOND);
    }

    /** The database view's field of a partition row or a tier. */
    public static PresentationField presentationField(SS3GlossWindowSegment segment) throws Exception {
        // Fields are matched by object identity with the segment. get() throws if no field shows
        // it.
        return edt(() -> (PresentationField) panel().getDatabaseView().getSegment().getRootLabelObject()
                .getPresentationLabelObject().getAllChildren().stream().map(LabelObject::getField)
                .filter(f -> ((PresentationField) f).getSS3GlossWindowSegment() == segment).findFirst().get());
    }

    /** The tier's items turned into field wrappers, as for the utterance view. */
    public static Segment utteranceSegment(SS3GlossWindowSegment tier) throws Exception {
        PresentationField field = presentationField(tier);
        return edt(() -> {
            RequestHandler handler = SS3Singleton.getManager().getRequestHandler();
            // The handler is initialised with the panel before it converts anything.
            handler.init(panel());
            return handler.convertItemsToSegment(tier, field);
        });
    }

    public static FieldWrapper wrapper(Segment segment, String fieldID) throws Exception {
        return edt(() -> segment.getRootLabelObject().getAllLabelObjects().stream()
                .filter(l -> fieldID.equals(l.getFieldID())).findFirst().get().getWrapper());
    }

    /** The item of the showing popup menu with the given text. */
    public static JMenuItem popupItem(String text) throws Exception {
        return edt(() -> {
            for (Window w : Window.getWindows()) {
                for (JPopupMenu menu : findAll(w, JPopupMenu.class)) {
                    for (JMenuItem item : findAll(menu, JMenuItem.class)) {
                        // Menus that are found but not showing are skipped, so only the menu on
                        // screen can supply the item.
                        if (menu.isShowing() && text.equals(item.getText())) {
                            return item;
                        }
                    }
                }
            }
            throw new AssertionError("No popup item " + text);
        });
    }
}
