/*
 * Drives the plugin through its tree menus to check Generate build.xml and the Ant targets. Each
 * test builds a view, a temporary parcel and, where needed, an Office directory with the
 * statically imported helpers, then answers dialogs or waits on files, buffers or console text.
 */
package TalsaVia;

import static TalsaVia.TalsaViaHelper.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JTextArea;

import org.gjt.sp.jedit.jEdit;
import org.junit.Test;

public class AntTest {

    @Test
    public void generateBuildXmlNeedsTheOfficeDirectoryAndItsUnoilJar() throws Exception {
        view();
        File dir = tempDir();
        File parcel = parcel(dir, "Generated");
        open(parcel);
        // Unset first so the first menu run reaches the no-directory message.
        jEdit.unsetProperty("options.scripting.officedirectory");
        menu("Generated", "Generate build.xml");
        assertTrue(answer("Ant Build Not Generated", null, "OK").toString().contains("No Office Directory set in the Options"));

        // A directory without an Office install gives the second message, and no build file may be
        // written.
        jEdit.setProperty("options.scripting.officedirectory", dir.getPath());
        menu("Generated", "Generate build.xml");
        assertTrue(answer("Ant Build Not Generated", null, "OK").toString().contains("Scripting Framework Not Installed"));
        assertFalse(new File(parcel, "build.xml").exists());

        office(new File(dir, "office"));
        generate("Generated", parcel);
        assertTrue(offers("Generated", "Edit Build File"));
    }

    @Test
    public void targetsRunInTheConsoleAndCompileTheParcel() throws Exception {
        view();
        File dir = tempDir();
        office(new File(dir, "office"));
        File parcel = parcel(dir, "Compiled", "Compiled");
        open(parcel);
        generate(parcel.getName(), parcel);

        menu("Compiled", "Edit Build File");
        // Edit Build File counts as working once jEdit holds a buffer for the build file's path.
        waitFor(() -> jEdit.getBuffer(new File(parcel, "build.xml").getPath()) != null);

        menu("Compiled", "compile");
        // The generated target compiles in place, so the class file appears beside the source;
        // Ant's BUILD SUCCESSFUL in the console dockable is checked next.
        waitFor(() -> new File(parcel, "Compiled.class").exists());
        JTextArea console = (JTextArea) find(view.getDockableWindowManager().getDockable("console"), JTextArea.class, null);
        waitFor(() -> console.getText().contains("BUILD SUCCESSFUL"));
    }

    @Test
    public void targetsNeedTheAntFarmPlugin() throws Exception {
        view();
        File dir = tempDir();
        office(new File(dir, "office"));
        File parcel = parcel(dir, "NoAntFarm");
        open(parcel);
        generate(parcel.getName(), parcel);
        String jar = jEdit.getPlugin("antfarm.AntFarmPlugin").getPluginJAR().getPath();
        // The AntFarm jar is unloaded on the event thread and added back in finally so later tests
        // still find the plugin; the last assertion checks that it returned.
        edt(() -> jEdit.removePluginJAR(jEdit.getPluginJAR(jar), false));
        try {
            menu("NoAntFarm", "compile");
            assertEquals("You must install the AntFarm plugin to use this feature.", answer("Ant Task", null, "OK"));
        } finally {
            edt(() -> jEdit.addPluginJAR(jar));
        }
        assertNotNull(jEdit.getPlugin("antfarm.AntFarmPlugin"));
    }
}
