package edu.bu.signstream.ui;

import edu.bu.signstream.common.files.SSResources;
import edu.bu.signstream.common.util.vo.ss3.db.SS3Database;
import edu.bu.signstream.grepresentation.reguestsHandler.SS3Singleton;
import edu.bu.signstream.grepresentation.view.LabelObject;
import edu.bu.signstream.grepresentation.view.LabelViewTemporalPartitions;
import edu.bu.signstream.media.TestMedia;
import edu.bu.signstream.ui.panels.newDatabase.CreateUpdateMacroUnitDialog;
import edu.bu.signstream.ui.panels.newDatabase.ParticipantsPaneScrolledView;
import edu.bu.signstream.ui.panels.newDatabase.VideoPanelScrolledView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Starts the program once per test JVM through SS3SignStreamApplication.main, from the repo root,
 * and drives its windows. Modal dialogs are opened from a later() task and answered on the event
 * thread while the task waits in the dialog. The data files the program rewrites are put back,
 * and the files it creates are removed, when the JVM ends.
 */
public final class MainWindowFixture {
    /**
     * Upper bound for every wait in this fixture: Task.await and the await polling loop both give
     * up after 30 s.
     */
    private static final long TIMEOUT_MS = 30_000;
    private static SS3SignStreamApplication app;
    private static TestMedia media;

    private MainWindowFixture() {
    }

    /** The main window, started the first time this is called; its macro-unit dialog is open then. */
    public static synchronized SS3SignStreamApplication app() throws Exception {
        // The program starts only once per JVM, so every later test shares this window and
        // whatever collection the previous test left loaded.
        if (app == null) {
            // await below sleeps on the calling thread while main builds the window. On the event
            // thread that window could never appear, so the call is refused.
            if (SwingUtilities.isEventDispatchThread()) {
                throw new IllegalStateException("main needs the event thread: start the window outside it");
            }
            // This snapshots the data files before main runs, so anything the program writes
            // afterwards can be told apart and undone.
            restoreOnExit();
            SS3SignStreamApplication.main(new String[0]);
            // main returns before the window is ready. This polls until both the application and
            // its macro-unit dialog are registered.
            await(() -> SS3Singleton.getSignStreamApplication() != null
                    && SS3Singleton.getSignStreamApplication().getMacroUnitDialog() != null);
            app = SS3Singleton.getSignStreamApplication();
            // Lets the events queued during start-up run before the first test step.
            idle();
        }
        return app;
    }

    public static synchronized TestMedia media() throws Exception {
        if (media == null) {
            media = new TestMedia();
            // The media files are deleted when the JVM ends, not after each test, because every
            // test shares them.
            Runtime.getRuntime().addShutdownHook(new Thread(media::delete));
        }
        return media;
    }

    /**
     * Collection ▸ New Blank Collection, declining to save the changes; the new collection's
     * macro-unit dialog is open afterwards.
     */
    public static void newCollection() throws Exception {
        app();
        // This is read before the click, because the new collection resets the state. The "Don't
        // Save" question appears only when there were changes; waiting for it otherwise would time
        // out.
        boolean dirty = SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated();
        JMenuItem item = menuItem("Collection", "New Blank Collection");
        // The click opens modal dialogs, so it is queued rather than waited for. Its task ends
        // only after the last dialog is answered.
        Task task = later(item::doClick);
        if (dirty) {
            answer(dialogWithButton("Don't Save"), "Don't Save");
        }
        task.await();
    }

    /**
     * Collection ▸ Open, declining to save the changes, choosing the file in the Swing file
     * chooser, and the annotator that follows.
     */
    public static void openCollection(File file) throws Exception {
        // Read before any click, for the same reason as in newCollection.
        boolean dirty = SS3Singleton.getApplicationStateController().isLoadedCollectionUpdated();
        withSwingChooser(() -> {
            Task open = later(menuItem("Collection", "Open...")::doClick);
            // Order matters: save question, then file chooser, then annotator choice, each shown
            // only after the previous one is answered.
            if (dirty) {
                answer(dialogWithButton("Don't Save"), "Don't Save");
            }
            choose(file);
            answer("Select Annotator", "Confirm Selection");
            open.await();
        });
    }

    /** Collection ▸ Save, and the message that the collection of the given title was saved. */
    public static void save(String title) throws Exception {
        Task save = later(menuItem("Collection", "Save")::doClick);
        expectMessage("Saved Resource", "Collection " + title + " has been saved.");
        save.await();
    }

    /**
     * Saves the loaded collection, starts a new one and opens the saved file again; a validation
     * message would stop the opening before the annotator is chosen.
     */
    public static void saveAndReopen() throws Exception {
        // The window title doubles as the saved file's name, as title + ".ssc" under
        // SSResources.collectionPath.
        String title = edt(() -> app().getTitle());
        save(title);
        newCollection();
        openCollection(new File(SSResources.collectionPath, title + ".ssc"));
    }

    public interface Steps {
        void run() throws Exception;
    }

    /**
     * Runs the steps under the Windows look and feel, since the program shows its Swing file
     * chooser under that look and feel only, and the native one elsewhere.
     */
    public static void withSwingChooser(Steps steps) throws Exception {
        // The previous value is kept so it can be restored, including its absence.
        String laf = System.getProperty("swing.systemlaf");
        System.setProperty("swing.systemlaf", "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        try {
            steps.run();
        } finally {
            // System.setProperty rejects a null value, so a property that was unset before is
            // cleared instead.
            if (laf == null) {
                System.clearProperty("swing.systemlaf");
            } else {
                System.setProperty("swing.systemlaf", laf);
            }
        }
    }

    /** Waits for a Swing file chooser and chooses the file in it. */
    public static void choose(File file) throws Exception {
        // Any showing dialog that holds a JFileChooser qualifies. The first one found is used.
        JDialog chooser = dialog(d -> !findAll(d, JFileChooser.class).isEmpty());
        edt(() -> {
            JFileChooser fc = find(chooser, JFileChooser.class);
            fc.setSelectedFile(file);
            // approveSelection closes the chooser as if its approve button had been pressed.
            fc.approveSelection();
            return null;
        });
    }

    /**
     * Creates a macro unit through the open macro-unit dialog: "Confirm Selections" after
     * fillMacroUnitDialog, and the annotator choice that follows.
     */
    public static void createMacroUnit() throws Exception {
        CreateUpdateMacroUnitDialog dialog = fillMacroUnitDialog();
        // Queued, because confirming opens the modal annotator choice answered next.
        Task confirm = later(() -> button(dialog, "Confirm Selections").doClick());
        answer("Select Annotator", "Confirm Selection");
        confirm.await();
    }

    /** Gives the open macro-unit dialog the test video and the library's participant and annotator. */
    public static CreateUpdateMacroUnitDialog fillMacroUnitDialog() throws Exception {
        app();
        CreateUpdateMacroUnitDialog dialog = edt(() -> app().getMacroUnitDialog());
        File video = media().video;
        edt(() -> {
            // The first video panel is given the test video.
            find(dialog, VideoPanelScrolledView.class).getVideoPanels().get(0).locate(video);
            return null;
        });
        // Index 0 is taken as the participants pane and index 1 as the annotators pane. This
        // relies on their order in the dialog.
        List<ParticipantsPaneScrolledView> panes = findAll(dialog, ParticipantsPaneScrolledView.class);
        addFromLibrary(panes.get(0), "RightHandParticipant");
        addFromLibrary(panes.get(1), "DefaultAnnotator");
        return dialog;
    }

    /** The loaded macro unit, created first when the collection has none. */
    public static SS3Database macroUnit() throws Exception {
        app();
        SS3Database loaded = edt(() -> app().getSignStreamSegmentPanel().getSS3Database());
        // A collection with no loaded database, or a database with no video, counts as having no
        // macro unit.
        if (loaded == null || loaded.getVideos().isEmpty()) {
            // Reuses the macro-unit dialog when it is already showing; otherwise a new collection
            // opens one.
            if (!edt(() -> app().getMacroUnitDialog().isShowing())) {
                newCollection();
            }
            createMacroUnit();
        }
        return edt(() -> app().getSignStreamSegmentPanel().getSS3Database());
    }

    /**
     * Selects a row of the database view's label tree: the partition with the given label, or,
     * with a tier label, its tier (shown as "participant:tier").
     */
    public static void select(String partition, String tier) throws Exception {
        edt(() -> {
            LabelViewTemporalPartitions labels = app().getSignStreamSegmentPanel().getDatabaseView().getLabelView();
            // The root is reached through the current selection, so the tree must already have a
            // selected node.
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) labels.getSelectedNode().getRoot();
            for (int i = 0; i < root.getChildCount(); i++) {
                DefaultMutableTreeNode p = (DefaultMutableTreeNode) root.getChildAt(i);
                if (!((LabelObject) p.getUserObject()).getLabel().equals(partition)) {
                    continue;
                }
                DefaultMutableTreeNode node = p;
                // With a null tier the partition row itself is selected. Otherwise the last
                // matching tier wins, so an exact label and a "participant:tier" label both match.
                for (int k = 0; tier != null && k < p.getChildCount(); k++) {
                    DefaultMutableTreeNode t = (DefaultMutableTreeNode) p.getChildAt(k);
                    String label = ((LabelObject) t.getUserObject()).getLabel();
                    if (label.equals(tier) || label.endsWith(":" + tier)) {
                        node = t;
                    }
                }
                labels.setSelectedNode(new TreePath(node.getPath()));
                return null;
            }
            throw new AssertionError("No partition " + partition);
        });
    }

    /** Clicks an item of the Macro Unit menu or its submenus and waits for it to finish. */
    public static void macroUnitMenu(String item) throws Exception {
        // Waits inside invokeAndWait until the click has finished. An item that opens a modal
        // dialog would never return here, since this thread could not answer it; use
        // macroUnitMenuLater for those.
        edt(() -> {
            menuItem("Macro Unit", item).doClick();
            return null;
        });
    }

    /** Clicks an item of the Macro Unit menu that opens a modal dialog; the task ends when it is answered. */
    public static Task macroUnitMenuLater(String item) throws Exception {
        return later(menuItem("Macro Unit", item)::doClick);
    }

    /** Types a name into the rename dialog that is showing and confirms it. */
    public static void enterName(String name) throws Exception {
        // Takes the first showing modal dialog with a text field, and its first text field.
        JDialog d = dialog(w -> w.isModal() && !findAll(w, JTextField.class).isEmpty());
        edt(() -> {
            find(d, JTextField.class).setText(name);
            button(d, "OK").doClick();
            return null;
        });
    }

    /** Waits for the modal message with the given title, checks its text and closes it with OK. */
    public static void expectMessage(String title, String text) throws Exception {
        JDialog d = dialog(w -> title.equals(w.getTitle()));
        String shown = edt(() -> findAll(d, JLabel.class).stream().map(JLabel::getText)
                .filter(t -> t != null && t.contains(text)).findFirst().orElse(null));
        // OK is clicked before failing, so a wrong message does not leave a modal dialog blocking
        // later tests.
        answer(d, "OK");
        if (shown == null) {
            throw new AssertionError(title + " did not say: " + text);
        }
    }

    /** Clicks the pane's Add button and adds the library entry shown with the given label. */
    public static void addFromLibrary(ParticipantsPaneScrolledView pane, String label) throws Exception {
        Task add = later(() -> button(pane, "Add").doClick());
        // Matches any chooser whose title starts with "Add ", such as "Add Participant".
        JDialog chooser = dialog(d -> d.getTitle().startsWith("Add "));
        edt(() -> {
            JComboBox<?> combo = find(chooser, JComboBox.class);
            for (int i = 0; i < combo.getItemCount(); i++) {
                // Matches by prefix, and the last match wins. With no match the combo keeps its
                // current selection.
                if (combo.getItemAt(i).toString().startsWith(label)) {
                    combo.setSelectedIndex(i);
                }
            }
            button(chooser, "Add").doClick();
            return null;
        });
        add.await();
    }

    /** Waits for the showing dialog with the given title and clicks its button. */
    public static void answer(String title, String buttonText) throws Exception {
        answer(dialog(w -> title.equals(w.getTitle())), buttonText);
    }

    /**
     * Clicks the dialog's button. The click is not waited for to its end, since it may open a
     * further modal dialog for the caller to answer next; it has started, or ended, on return.
     */
    public static void answer(JDialog dialog, String buttonText) throws Exception {
        // A failure here is reported through the task only as far as idle lets the click run.
        Task click = later(() -> button(dialog, buttonText).doClick());
        // idle's task is queued behind the click. It runs once the click has finished, or once the
        // click's modal dialog starts dispatching events, so the click has at least started on
        // return.
        idle();
        click.failIfFailed();
    }

    public static JDialog dialogWithButton(String buttonText) throws Exception {
        // The first showing dialog with a button of exactly this text.
        return dialog(d -> findAll(d, AbstractButton.class).stream().anyMatch(b -> buttonText.equals(b.getText())));
    }

    public static JDialog dialog(Predicate<JDialog> which) throws Exception {
        // Carries the match out of the polling lambda. It is set only when the poll succeeds.
        AtomicReference<JDialog> found = new AtomicReference<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                // Hidden or disposed dialogs stay in Window.getWindows, so only showing ones are
                // considered, in the order that list gives.
                if (w instanceof JDialog && w.isShowing() && which.test((JDialog) w)) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    public static JMenuItem menuItem(String menuText, String itemText) throws Exception {
        // Starts the program outside the event thread before looking at the menu bar; app()
        // refuses to start there.
        app();
        return edt(() -> {
            for (int i = 0; i < app().getJMenuBar().getMenuCount(); i++) {
                JMenu menu = app().getJMenuBar().getMenu(i);
                if (menu.getText().equals(menuText)) {
                    return item(menu, itemText);
                }
            }
            throw new AssertionError("No menu " + menuText);
        });
    }

    private static JMenuItem item(JMenu menu, String itemText) {
        for (Component c : menu.getMenuComponents()) {
            // Searches submenus depth-first. Item text is compared trimmed, and the first match in
            // menu order is returned.
            if (c instanceof JMenu) {
                JMenuItem inner = item((JMenu) c, itemText);
                if (inner != null) {
                    return inner;
                }
            } else if (c instanceof JMenuItem && ((JMenuItem) c).getText().trim().equals(itemText)) {
                return (JMenuItem) c;
            }
        }
        // Null when neither this menu nor its submenus hold the item; menuItem passes that on.
        return null;
    }

    public static AbstractButton button(Container root, String text) {
        // First button in depth-first order whose text equals the given text exactly.
        for (AbstractButton b : findAll(root, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("No button " + text);
    }

    public static <T extends Component> T find(Container root, Class<T> type) {
        List<T> all = findAll(root, type);
        if (all.isEmpty()) {
            throw new AssertionError("No " + type.getSimpleName());
        }
        return all.get(0);
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first, in component order. Nested matches are included; the root itself is not
        // tested.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    public static <T> T edt(Callable<T> call) throws Exception {
        // invokeAndWait cannot be called from the event thread, so the call runs directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Lets the event thread finish what is queued. */
    public static void idle() throws Exception {
        edt(() -> null);
    }

    /** Runs an action on the event thread without waiting, for actions that open a modal dialog. */
    public static Task later(Runnable action) {
        Task task = new Task();
        // Runnable cannot throw checked exceptions, so only RuntimeExceptions and Errors are
        // recorded for await.
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } catch (RuntimeException | Error e) {
                task.failure.set(e);
            } finally {
                task.done.countDown();
            }
        });
        return task;
    }

    public static final class Task {
        private final CountDownLatch done = new CountDownLatch(1);
        private final AtomicReference<Throwable> failure = new AtomicReference<>();

        public void await() throws Exception {
            if (!done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                throw new AssertionError("The action did not finish");
            }
            failIfFailed();
        }

        void failIfFailed() {
            if (failure.get() != null) {
                throw new AssertionError("The action failed", failure.get());
            }
        }
    }

    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // The condition runs on the calling thread at least once. It is polled every 50 ms until
        // it holds or 30 s pass.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(50);
        }
    }

    /**
     * The program writes its libraries into newXMLfiles/, its log into the root and the macro
     * units it creates into SignStreamDatabases/ or tmp_ folders; all of that is undone when the
     * JVM ends.
     */
    private static void restoreOnExit() throws IOException {
        Path root = Paths.get(System.getProperty("user.dir"));
        Path xml = root.resolve("newXMLfiles");
        Path databases = root.resolve("SignStreamDatabases");
        Map<Path, byte[]> saved = new HashMap<>();
        for (Path f : list(xml)) {
            saved.put(f, Files.readAllBytes(f));
        }
        List<Path> before = new ArrayList<>(list(root));
        before.addAll(list(databases));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                List<Path> created = new ArrayList<>();
                // Only files that were not there before are deleted. Pre-existing library files
                // are written back with their saved bytes instead.
                list(xml).stream().filter(f -> !saved.containsKey(f)).forEach(created::add);
                list(databases).stream().filter(f -> !before.contains(f)).forEach(created::add);
                // New root entries are deleted only when the name matches these patterns; other
                // new files in the root are left. A SignStreamDatabases folder made by this run is
                // removed whole.
                list(root).stream().filter(f -> !before.contains(f)).filter(f -> f.getFileName().toString().matches(
                        "SignStream(Out|ValidationErrors|ValidationModifications)\\.txt|SignStreamDatabases|tmp_.*|copy_.*"))
                        .forEach(created::add);
                for (Map.Entry<Path, byte[]> e : saved.entrySet()) {
                    Files.write(e.getKey(), e.getValue());
                }
                for (Path p : created) {
                    try (Stream<Path> walk = Files.walk(p)) {
                        // Reverse path order puts children before their directories, so each
                        // directory is empty when it is deleted.
                        walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }));
    }

    private static List<Path> list(Path dir) throws IOException {
        // A missing directory counts as empty, both in the snapshot and in the exit hook.
        if (!Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        // The stream is collected inside try, so the directory handle is closed before returning.
        try (Stream<Path> files = Files.list(dir)) {
            return files.collect(Collectors.toList());
        }
    }
}
