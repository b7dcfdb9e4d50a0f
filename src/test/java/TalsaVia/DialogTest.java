/*
 * Drives the dock's New, Wizard, Configure and Build Parcel SXP actions through a running jEdit
 * view, then checks the files left on disk and the rows added to the parcel tree. Each test calls
 * view() so jEdit is started only once, and then works in a new temporary folder under the user's
 * home. calc builds a compiled parcel with a build file, which the Configure and Build tests
 * share. configure ticks a method in the Configure Parcel dialog and answers it. Dialogs are
 * answered with answer and choose, which wait for the window with the given title, so the steps
 * must follow the order in which the plugin opens its dialogs.
 */
package TalsaVia;

import static TalsaVia.TalsaViaHelper.*;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.tools.ToolProvider;

import org.gjt.sp.jedit.Buffer;
import org.gjt.sp.jedit.jEdit;
import org.junit.Test;

public class DialogTest {

    /**
     * Reads the whole file as UTF-8 text, so generated sources and descriptors can be searched
     * with contains.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void newMakesAParcelFromTheTemplate() throws Exception {
        view();
        File dir = tempDir();
        // Sets the Office directory option to a folder holding a placeholder
        // program/classes/unoil.jar before the parcel is created.
        office(new File(dir, "office"));
        // click only queues doClick on the event thread, so the test thread goes on to find and
        // answer the New Parcel dialog while it is open.
        click((AbstractButton) find(panel(), AbstractButton.class, "New"));
        answer("New Parcel", "Greeter", "OK");
        choose("Select output directory for New Parcel...", dir);
        File java = new File(dir, "Greeter/Greeter.java");
        // Polls every 50 ms, for 20 seconds at most, until the generated source declares the class
        // Greeter; the next check shows the text "Empty" is no longer in it.
        waitFor(() -> read(java).contains("public class Greeter"));
        assertFalse(read(java).contains("Empty"));
        assertTrue(new File(dir, "Greeter/parcel-descriptor.xml").exists() && new File(dir, "Greeter/build.xml").exists());
        assertTrue(hasRow("Greeter"));
        // The new source must also be open in jEdit and unmodified.
        Buffer buffer = jEdit.getBuffer(java.getPath());
        assertTrue(buffer != null && !buffer.isDirty());

        // Asking for a second parcel with the same name in the same folder must end in the "Parcel
        // already Exists" message and not in a new parcel.
        menu("All Parcels", "New...");
        answer("New Parcel", "Greeter", "OK");
        choose("Select output directory for New Parcel...", dir);
        answer("Parcel already Exists", null, "OK");
    }

    @Test
    public void wizardCopiesTheChosenFilesIntoANewParcel() throws Exception {
        view();
        File dir = tempDir();
        File a = write(new File(dir, "src/WizardOne.java"), "class WizardOne {}");
        File b = write(new File(dir, "src/WizardTwo.java"), "class WizardTwo {}");

        click((AbstractButton) find(panel(), AbstractButton.class, "Wizard"));
        Dialog d = dialog("Parcel Wizard");
        // The name field is the first text field on the wizard's first tab, and the output folder
        // field is the first text field on its second tab.
        JTabbedPane pages = (JTabbedPane) find(d, JTabbedPane.class, null);
        ((JTextField) find((java.awt.Container) pages.getComponentAt(0), JTextField.class, null)).setText("Wizarded");
        ((JTextField) find((java.awt.Container) pages.getComponentAt(1), JTextField.class, null)).setText(dir.getPath());
        click((AbstractButton) find(d, AbstractButton.class, "Add..."));
        // choose passes both files only when the chooser allows multiple selection; otherwise only
        // the first file is picked, and WizardTwo.java would never be copied.
        choose("Select files to add...", a, b);
        click((AbstractButton) find(d, AbstractButton.class, "Finish"));
        waitFor(() -> hasRow("WizardOne.java") && hasRow("WizardTwo.java"));
        assertTrue(new File(dir, "Wizarded/WizardOne.java").exists() && new File(dir, "Wizarded/WizardTwo.java").exists());

        menu("All Parcels", "Parcel Wizard...");
        d = dialog("Parcel Wizard");
        ((JTextField) find(d, JTextField.class, null)).setText("Cancelled");
        // Cancelling after typing a name must create neither a folder nor a tree row.
        click((AbstractButton) find(d, AbstractButton.class, "Cancel"));
        waitGone(d);
        assertFalse(new File(dir, "Cancelled").exists() || hasRow("Cancelled"));
    }

    /** A parcel whose class Calc declares the public methods add and sub, compiled, with a build file. */
    static File calc(File dir, String name) throws Exception {
        office(new File(dir, "office"));
        File parcel = parcel(dir, name);
        File source = write(new File(parcel, "Calc.java"),
                "public class Calc { public int add() { return 1; } public int sub() { return 2; } }");
        // Compiles Calc.java next to itself with the JDK's system compiler, so the parcel holds
        // Calc.class.
        ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath());
        open(parcel);
        // generate chooses the menu item, then waits until build.xml exists on disk.
        generate(name, parcel);
        return parcel;
    }

    /** Ticks the method in the Configure dialog (when it is not null) and presses button. */
    static void configure(String method, String button) throws Exception {
        Dialog d = dialog("Configure Parcel");
        // The checkbox labels have the form Class.method, for example Calc.add.
        if (method != null) ((JCheckBox) find(d, JCheckBox.class, method)).setSelected(true);
        click((AbstractButton) find(d, AbstractButton.class, button));
        // waitGone also lets the event thread run once, so the action that opened the dialog can
        // finish writing before the caller reads any files.
        waitGone(d);
    }

    @Test
    public void configureWritesTheTickedMethodsIntoTheDescriptor() throws Exception {
        view();
        File parcel = calc(tempDir(), "Configured");
        menu("Configured", "Configure...");
        configure("Calc.add", "OK");
        String descriptor = read(new File(parcel, "parcel-descriptor.xml"));
        assertTrue(descriptor.contains("<functionname value=\"Calc.add\"/>"));
        // Only ticked methods are written, so the unticked Calc.sub must be absent.
        assertFalse(descriptor.contains("Calc.sub"));

        // Reopening the dialog must show the ticks read back from the saved descriptor.
        menu("Configured", "Configure...");
        Dialog d = dialog("Configure Parcel");
        assertTrue(((JCheckBox) find(d, JCheckBox.class, "Calc.add")).isSelected());
        assertFalse(((JCheckBox) find(d, JCheckBox.class, "Calc.sub")).isSelected());
        configure(null, "Cancel");
    }

    @Test
    public void buildParcelCompilesConfiguresAndZips() throws Exception {
        view();
        File parcel = calc(tempDir(), "Built");
        // Deleting the class file makes the build compile it again; the check below depends on
        // this.
        new File(parcel, "Calc.class").delete();
        File sxp = new File(parcel, "Built.sxp");

        menu("Built", "Build Parcel SXP");
        // Cancelling at the configure step still leaves the class compiled, but no SXP is written.
        configure("Calc.add", "Cancel");
        assertTrue(new File(parcel, "Calc.class").exists());
        assertFalse(sxp.exists());

        menu("Built", "Build Parcel SXP");
        configure("Calc.add", "OK");
        waitFor(() -> hasRow("Built.sxp"));
        assertNotNull(OfficeTest.read(sxp, "Calc.class"));
        assertTrue(OfficeTest.read(sxp, "parcel-descriptor.xml").contains("Calc.add"));
        // By default the archive holds the class file and the descriptor but not the source.
        assertNull(OfficeTest.read(sxp, "Calc.java"));

        // The property is reset in finally, so later builds leave out sources even if this build
        // fails.
        jEdit.setBooleanProperty("options.scripting.includeSourceCode", true);
        try {
            menu("Built", "Build Parcel SXP");
            configure(null, "OK");
        } finally {
            jEdit.setBooleanProperty("options.scripting.includeSourceCode", false);
        }
        assertNotNull(OfficeTest.read(sxp, "Calc.java"));
        // After two builds the Built node still has exactly two children, so rebuilding does not
        // add a second row for the same SXP.
        assertEquals(2, tree().getModel().getChildCount(path("Built").getLastPathComponent()));
    }
}
