/*
 * Tests the parcel tree in the dock: opening parcels, adding, renaming and removing files and
 * folders, bold and dirty drawing of files open in jEdit, listener cleanup when a floating copy of
 * the dock is closed, and reloading a parcel from disk. Rows are found by label through path,
 * which expands every row and keeps the last match. Actions are picked from right-click menus with
 * menu. icon returns the description of the icon the renderer paints for a row, and these tests
 * match it against an icon file name. Every change is checked both on disk and in the tree.
 */
package TalsaVia;

import static TalsaVia.TalsaViaHelper.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.jEdit;
import org.junit.Test;

public class ParcelTreeTest {

    @Test
    public void openListsContentsAndOutputOnceAndRefusesOtherFiles() throws Exception {
        view();
        // The parcel opened first, and so listed first, is the one opened again.
        TreeModel model = tree().getModel();
        while (model.getChildCount(model.getRoot()) > 0) menu(model.getChild(model.getRoot(), 0).toString(), "Remove");
        File dir = tempDir();
        // The parcel holds Alpha.java at its top level, and the next line adds Beta.java in the
        // subfolder sub.
        File parcel = parcel(dir, "Listed", "Alpha");
        write(new File(parcel, "sub/Beta.java"), "class Beta {}");
        // A name with no dot, or one whose extension is only part of "sxc,sxw", is no parcel either.
        String[] refused = {"notes.txt", "README", "notes.sx"};
        for (String name : refused) write(new File(parcel, name), "");
        // An empty Listed.sxp stands for the parcel's built output, which should be listed beside
        // Contents.
        write(new File(parcel, "Listed.sxp"), "");
        open(parcel);
        open(parcel);
        // Expected rows: the parcel itself, its Contents node, the sources and the subfolder
        // beneath it, and the output SXP.
        for (String row : new String[] {"Listed", "Contents", "Alpha.java", "sub", "Beta.java", "Listed.sxp"}) {
            assertTrue(row, hasRow(row));
        }
        assertFalse(hasRow("notes.txt"));
        // Every parcel left by earlier tests was removed above, so a single root child shows that
        // opening the same folder twice lists it once.
        assertEquals(1, model.getChildCount(model.getRoot()));

        for (String name : refused) {
            // Opening any of these files directly must end in the "Parcel Not Valid" message.
            open(new File(parcel, name));
            answer("Parcel Not Valid", null, "OK");
        }
    }

    @Test
    public void addDirectoryAndAddFileWorkOnDiskAndInTheTree() throws Exception {
        view();
        File dir = tempDir();
        File parcel = parcel(dir, "Adding");
        File a = write(new File(dir, "src/AddedOne.java"), "class AddedOne {}");
        File b = write(new File(dir, "src/AddedTwo.java"), "class AddedTwo {}");
        open(parcel);

        // Add Directory on the parcel row makes the folder at the parcel's top level; on a folder
        // row it nests the new folder inside that one.
        menu("Adding", "Add Directory");
        answer("New Directory", "lib", "OK");
        assertTrue(new File(parcel, "lib").isDirectory());
        assertTrue(hasRow("lib"));
        menu("lib", "Add Directory");
        answer("New Directory", "inner", "OK");
        assertTrue(new File(parcel, "lib/inner").isDirectory());
        // The new folder's row must sit under lib, not at the parcel's top level.
        assertEquals("lib", path("inner").getParentPath().getLastPathComponent().toString());
        menu("lib", "Add Directory");
        // Cancel must create neither the folder nor its row.
        answer("New Directory", "never", "Cancel");
        assertFalse(new File(parcel, "lib/never").exists() || hasRow("never"));

        menu("Adding", "Add File");
        // Both selected files are copied into the parcel folder, and the originals stay in src.
        choose("Select a file to add...", a, b);
        assertTrue(new File(parcel, "AddedOne.java").exists() && new File(parcel, "AddedTwo.java").exists());
        assertTrue(hasRow("AddedOne.java") && hasRow("AddedTwo.java"));

        // Add File on a folder row copies the file into that folder.
        menu("lib", "Add File");
        choose("Select a file to add...", write(new File(dir, "src/InLib.java"), "class InLib {}"));
        assertTrue(new File(parcel, "lib/InLib.java").exists());
        assertTrue(hasRow("InLib.java"));
    }

    @Test
    public void renameRenamesFilesDirectoriesAndParcels() throws Exception {
        view();
        File dir = tempDir();
        File parcel = parcel(dir, "Naming", "OldFile");
        new File(parcel, "olddir").mkdir();
        open(parcel);

        // Renaming a file or folder row renames it on disk under the same parent.
        menu("OldFile.java", "Rename");
        answer("Rename node", "NewFile.java", "OK");
        menu("olddir", "Rename");
        answer("Rename node", "newdir", "OK");
        assertTrue(new File(parcel, "NewFile.java").exists() && new File(parcel, "newdir").isDirectory());

        // Renaming the parcel row renames its folder, and the renamed file inside moves with it.
        menu("Naming", "Rename");
        answer("Rename node", "Renamed", "OK");
        assertTrue(new File(dir, "Renamed/NewFile.java").exists());
        for (String row : new String[] {"NewFile.java", "newdir", "Renamed"}) assertTrue(row, hasRow(row));
        assertFalse(hasRow("Naming") || hasRow("OldFile.java") || hasRow("olddir"));
    }

    @Test
    public void removeAsksForFilesAndDirectoriesAndTakesParcelsOffTheTree() throws Exception {
        view();
        File dir = tempDir();
        // Both warnings are switched on, so each file or folder removal below asks first.
        jEdit.setBooleanProperty("options.scripting.warnOnRemoveFile", true);
        jEdit.setBooleanProperty("options.scripting.warnOnRemoveDirectory", true);
        File parcel = parcel(dir, "Removing", "Kept", "Gone");
        new File(parcel, "gonedir").mkdir();
        open(parcel);

        menu("Kept.java", "Remove");
        // No must keep both the file and its row.
        answer("Remove file", null, "No");
        assertTrue(new File(parcel, "Kept.java").exists() && hasRow("Kept.java"));

        menu("Gone.java", "Remove");
        answer("Remove file", null, "Yes");
        menu("gonedir", "Remove");
        answer("Remove directory", null, "Yes");
        assertFalse(new File(parcel, "Gone.java").exists() || new File(parcel, "gonedir").exists());
        assertFalse(hasRow("Gone.java") || hasRow("gonedir"));

        // Removing the parcel row answers no dialog here, takes the parcel off the tree, and
        // leaves its files on disk.
        menu("Removing", "Remove");
        assertFalse(hasRow("Removing"));
        assertTrue(new File(parcel, "Kept.java").exists());
    }

    @Test
    public void openedFilesAreBoldAndShowWhenTheyAreModified() throws Exception {
        view();
        File dir = tempDir();
        final File parcel = parcel(dir, "Editing", "Edited", "Selected");
        open(parcel);

        // Open loads the file into jEdit asynchronously, so the test waits until the buffer exists
        // and is loaded.
        menu("Edited.java", "Open");
        final Buffer[] buffer = new Buffer[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                buffer[0] = jEdit.getBuffer(new File(parcel, "Edited.java").getPath());
                return buffer[0] != null && buffer[0].isLoaded();
            }
        });
        // Rows of files open in jEdit are drawn in bold.
        assertTrue(rendered("Edited.java").getFont().isBold());

        // The edit marks the buffer dirty, and the row's icon changes to DirtyFileIcon.gif; the
        // check is made right after the edit.
        edt(new Runnable() { public void run() { buffer[0].insert(0, "// edited\n"); } });
        assertTrue(icon("Edited.java").endsWith("DirtyFileIcon.gif"));
        edt(new Runnable() { public void run() { buffer[0].save(view, null); } });
        // The leading slash in "/FileIcon.gif" keeps "DirtyFileIcon.gif" from matching, so this
        // passes only after the save has cleared the dirty icon.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return icon("Edited.java").endsWith("/FileIcon.gif"); }
        });

        // Close must close the buffer in jEdit and drop the bold font.
        menu("Edited.java", "Close");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return !rendered("Edited.java").getFont().isBold(); }
        });
        assertNull(jEdit.getBuffer(new File(parcel, "Edited.java").getPath()));
        menu("Edited.java", "Open");
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return jEdit.getBuffer(new File(parcel, "Edited.java").getPath()) != null; }
        });

        // Selecting a file opens it; closing it in jEdit un-bolds it.
        final JTree tree = tree();
        final TreePath path = path("Selected.java");
        // Selecting a row opens its file; the buffer is checked at once, with no wait.
        edt(new Runnable() { public void run() { tree.setSelectionPath(path); } });
        final Buffer selected = jEdit.getBuffer(new File(parcel, "Selected.java").getPath());
        assertNotNull(selected);
        assertTrue(rendered("Selected.java").getFont().isBold());
        // Closing the buffer from jEdit itself, not through the tree, must also clear the bold
        // font.
        edt(new Runnable() { public void run() { jEdit.closeBuffer(view, selected); } });
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return !rendered("Selected.java").getFont().isBold(); }
        });
    }

    @Test
    public void aClosedFloatingPanelNoLongerFollowsBuffersOrTheTree() throws Exception {
        view();
        File parcel = parcel(tempDir(), "Floating", "Floated");
        open(parcel);
        // The floating copy's tree is expected to use this same model, so its listeners show up in
        // this count.
        final DefaultTreeModel model = (DefaultTreeModel) tree().getModel();
        final int[] listeners = new int[1];
        final TreePath path = path("Floated.java");
        final JComponent[] floating = new JComponent[1];
        edt(new Runnable() { public void run() {
            // The listeners are counted while the floating copy is open, and selecting
            // Floated.java in it opens that file.
            floating[0] = view.getDockableWindowManager().floatDockableWindow("TalsaVia.dock");
            listeners[0] = model.getTreeModelListeners().length;
            ((JTree) find(floating[0], JTree.class, null)).setSelectionPath(path);
        } });
        // Disposing the floating window must remove the listeners it added, so the count drops.
        edt(new Runnable() { public void run() { SwingUtilities.getWindowAncestor(floating[0]).dispose(); } });
        assertTrue(model.getTreeModelListeners().length < listeners[0]);
        final Buffer buffer = jEdit.getBuffer(new File(parcel, "Floated.java").getPath());
        waitFor(new Callable<Boolean>() { public Boolean call() { return buffer.isLoaded(); } });
        edt(new Runnable() { public void run() { buffer.insert(0, "// edited\n"); } });
        // The edit must leave the row drawn with the clean FileIcon.gif, checked right after the
        // insert.
        assertTrue(icon("Floated.java").endsWith("/FileIcon.gif"));
        // _closeBuffer closes the edited buffer without asking to save it, so no dialog is left
        // open for later tests.
        edt(new Runnable() { public void run() { jEdit._closeBuffer(view, buffer); } });
    }

    @Test
    public void reloadRereadsTheParcelFolder() throws Exception {
        view();
        File parcel = parcel(tempDir(), "Reloading");
        open(parcel);
        write(new File(parcel, "Outside.java"), "class Outside {}");
        // A file written outside the plugin does not appear until the parcel is reloaded.
        assertFalse(hasRow("Outside.java"));
        menu("Reloading", "Reload Parcel");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception { return hasRow("Outside.java"); }
        });
    }

    /**
     * The renderer's icon is an ImageIcon whose description holds the image's path, so callers
     * match on its ending.
     */
    static String icon(String row) throws Exception {
        return ((ImageIcon) rendered(row).getIcon()).getDescription();
    }
}
