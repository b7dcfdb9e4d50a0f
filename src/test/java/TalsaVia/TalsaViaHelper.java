package TalsaVia;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.jEdit;

/**
 * Starts jEdit once with the jars of target/jedit-settings and drives the TalsaVia dock as a user would.
 */
public class TalsaViaHelper {
    static View view;

    static synchronized View view() throws Exception {
        if (view == null) {
            System.clearProperty("basedir"); // set by the test runner, it would be Ant's base directory
            // A new settings folder with the built jars, so that the start folder keeps no test settings.
            File settings = tempDir();
            new File(settings, "jars").mkdir();
            for (File jar : new File(System.getProperty("jedit.settings"), "jars").listFiles()) {
                Files.copy(jar.toPath(), new File(settings, "jars/" + jar.getName()).toPath());
            }
            jEdit.main(new String[] {"-settings=" + settings, "-noserver", "-nosplash", "-norestore"});
            waitFor(new Callable<Boolean>() {
                public Boolean call() { return jEdit.getActiveView() != null; }
            });
            view = jEdit.getActiveView();
        }
        return view;
    }

    static JComponent panel() throws Exception {
        edt(new Runnable() {
            public void run() { view.getDockableWindowManager().showDockableWindow("TalsaVia.dock"); }
        });
        return view().getDockableWindowManager().getDockable("TalsaVia.dock");
    }

    static JTree tree() throws Exception {
        return (JTree) find(panel(), JTree.class, null);
    }

    /** Waits until the condition holds, for 20 seconds at most. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) Thread.sleep(50);
        assertTrue("timed out", condition.call());
    }

    static void edt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /** Clicks a button or menu item without waiting for the dialog it may open. */
    static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { button.doClick(0); }
        });
    }

    /** Finds a component of the type (whose text is text, when that is not null) in the container. */
    static Component find(Container container, Class type, String text) {
        for (Component c : container instanceof JMenuItem
                ? ((JMenuItem) container).getComponents() : container.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(text(c)))) return c;
            if (c instanceof Container) {
                Component found = find((Container) c, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String text(Component c) {
        return c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JLabel ? ((JLabel) c).getText() : null;
    }

    /** The path of the row labelled label, expanding the whole tree first. */
    static TreePath path(final String label) throws Exception {
        final JTree tree = tree();
        final TreePath[] found = new TreePath[1];
        edt(new Runnable() {
            public void run() {
                for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
                for (int i = 0; i < tree.getRowCount(); i++) {
                    if (tree.getPathForRow(i).getLastPathComponent().toString().equals(label)) {
                        found[0] = tree.getPathForRow(i);
                    }
                }
            }
        });
        return found[0];
    }

    static boolean hasRow(String label) throws Exception {
        return path(label) != null;
    }

    /** Right-clicks the row labelled row and returns the menu that opens. */
    static MenuElement rightClick(String row) throws Exception {
        final JTree tree = tree();
        TreePath path = path(row);
        assertTrue("no row " + row, path != null);
        final Rectangle r = tree.getPathBounds(path);
        edt(new Runnable() {
            public void run() {
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
            }
        });
        return MenuSelectionManager.defaultManager().getSelectedPath()[0];
    }

    /** Right-clicks the row labelled row and picks the menu item at items (a submenu, then its item). */
    static void menu(String row, String... items) throws Exception {
        MenuElement menu = rightClick(row);
        for (int i = 0; i < items.length; i++) {
            JMenuItem item = (JMenuItem) find((Container) menu.getComponent(), JMenuItem.class, items[i]);
            assertTrue("no menu item " + items[i], item != null);
            if (i < items.length - 1) {
                menu = ((javax.swing.JMenu) item).getPopupMenu();
            } else {
                MenuSelectionManager.defaultManager().clearSelectedPath();
                click(item);
                edt(new Runnable() { public void run() { } });
            }
        }
    }

    /** Tells whether the row's menu offers the item. */
    static boolean offers(String row, String item) throws Exception {
        boolean found = find((Container) rightClick(row).getComponent(), JMenuItem.class, item) != null;
        MenuSelectionManager.defaultManager().clearSelectedPath();
        return found;
    }

    /** Waits for the visible dialog titled title. */
    static Dialog dialog(final String title) throws Exception {
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                        found[0] = (Dialog) w;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Answers the dialog titled title: types input (when not null) and presses button; returns its message. */
    static Object answer(String title, String input, String button) throws Exception {
        Dialog d = dialog(title);
        if (input != null) ((JTextField) find(d, JTextField.class, null)).setText(input);
        Object message = ((JOptionPane) find(d, JOptionPane.class, null)).getMessage();
        click((AbstractButton) find(d, AbstractButton.class, button));
        waitGone(d);
        return message;
    }

    /** Generates the parcel's build.xml from its menu. */
    static void generate(String row, final File parcel) throws Exception {
        menu(row, "Generate build.xml");
        waitFor(() -> new File(parcel, "build.xml").exists());
    }

    /** An Office install in dir with program/classes/unoil.jar, set as the Office directory. */
    static File office(File dir) throws Exception {
        zip(new File(dir, "program/classes/unoil.jar"), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n");
        jEdit.setProperty("options.scripting.officedirectory", dir.getPath());
        return dir;
    }

    static void waitGone(final Window w) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return !w.isShowing(); }
        });
        // The action that opened the dialog goes on once it is closed.
        edt(new Runnable() { public void run() { } });
    }

    /** Picks files in the file chooser titled title. */
    static void choose(String title, final File... files) throws Exception {
        Dialog d = dialog(title);
        final JFileChooser chooser = (JFileChooser) find(d, JFileChooser.class, null);
        edt(new Runnable() {
            public void run() {
                if (chooser.isMultiSelectionEnabled()) chooser.setSelectedFiles(files);
                chooser.setSelectedFile(files[0]);
                chooser.approveSelection();
            }
        });
        waitGone(d);
    }

    static File tempDir() throws Exception {
        File home = new File(System.getProperty("user.home"));
        home.mkdirs();
        return Files.createTempDirectory(home.toPath(), "t").toFile();
    }

    static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** A parcel folder name/ in dir, holding a descriptor and the given Java files. */
    static File parcel(File dir, String name, String... javaFiles) throws Exception {
        File parcel = new File(dir, name);
        write(new File(parcel, "parcel-descriptor.xml"), "");
        for (String f : javaFiles) write(new File(parcel, f + ".java"), "public class " + f + " {}\n");
        return parcel;
    }

    /** Opens a parcel file or folder with the root menu's Open... */
    static void open(File file) throws Exception {
        menu("All Parcels", "Open...");
        choose("Select a Parcel to open...", file);
    }

    /** A zip with the given entries (name, content, name, content...). */
    static File zip(File file, String... entries) throws Exception {
        file.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry(entries[i]));
            out.write(entries[i + 1].getBytes("UTF-8"));
        }
        out.close();
        return file;
    }

    /** The label the tree paints for the row. */
    static JLabel rendered(String row) throws Exception {
        JTree tree = tree();
        Object node = path(row).getLastPathComponent();
        return (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false);
    }
}
