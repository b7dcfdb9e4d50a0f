/*
 * Checks that the dock opens from jEdit's Plugins menu with its buttons and the tree, that Help
 * shows index.html in jEdit's help viewer, and that the plugin's option pane saves its settings.
 * The tests share the single jEdit view started by the helper. They look up components by type and
 * label, and they poll with waitFor whenever the UI changes on the event thread.
 */
package TalsaVia;

import static TalsaVia.TalsaViaHelper.*;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.gjt.sp.jedit.jEdit;
import org.gjt.sp.jedit.options.PluginOptions;

import org.gjt.sp.jedit.help.HelpViewer;
import org.junit.Test;

public class PanelTest {

    @Test
    public void pluginsMenuOpensTheDockWithButtonsAboveTheTree() throws Exception {
        view();
        JMenu plugins = null;
        // Searches the menu bar for the menu whose text is Plugins; if several match, the last one
        // is kept.
        for (int i = 0; i < view.getJMenuBar().getMenuCount(); i++) {
            if ("Plugins".equals(view.getJMenuBar().getMenu(i).getText())) plugins = view.getJMenuBar().getMenu(i);
        }
        final JMenu menu = plugins;
        // The dock is hidden first, so it can become visible only through the menu item.
        edt(new Runnable() { public void run() { view.getDockableWindowManager().hideDockableWindow("TalsaVia.dock"); } });
        edt(new Runnable() { public void run() { menu.setSelected(true); menu.setSelected(false); } });
        click((JMenuItem) find(menu.getPopupMenu(), JMenuItem.class, "TalsaVia"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return view.getDockableWindowManager().isDockableWindowVisible("TalsaVia.dock"); }
        });
        JComponent panel = view.getDockableWindowManager().getDockable("TalsaVia.dock");
        // Each button is looked up by its label, and the label is used as the assertion message.
        for (String b : new String[] {"New", "Open", "Wizard", "Help"}) {
            assertNotNull(b, find(panel, AbstractButton.class, b));
        }
        JTree tree = (JTree) find(panel, JTree.class, null);
        assertEquals("All Parcels", tree.getModel().getRoot().toString());
    }

    @Test
    public void helpShowsIndexHtmlInJEditsHelpViewer() throws Exception {
        click((AbstractButton) find(panel(), AbstractButton.class, "Help"));
        // Passes once any open HelpViewer window has an editor pane whose page URL ends with
        // /index.html.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    JEditorPane page = w instanceof HelpViewer ? (JEditorPane) find(w, JEditorPane.class, null) : null;
                    if (page != null && page.getPage() != null
                            && page.getPage().toString().endsWith("/index.html")) return true;
                }
                return false;
            }
        });
    }

    @Test
    public void optionPaneSavesTheOfficeDirectory() throws Exception {
        view();
        // The options dialog is opened with invokeLater, so the test thread goes on to find and
        // fill it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { new PluginOptions(view, "TalsaVia"); }
        });
        final Dialog d = dialog("Options: Plugins: TalsaVia");
        // The dialog may show before the plugin's pane is added, so the test waits for the
        // checkbox before editing it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return find(d, JCheckBox.class, "Ask before removing a file") != null; }
        });
        ((JCheckBox) find(d, JCheckBox.class, "Ask before removing a file")).setSelected(false);
        ((JTextField) find(d, JTextField.class, null)).setText("/opt/office");
        click((AbstractButton) find(d, AbstractButton.class, "OK"));
        waitGone(d);
        // OK must store the text field as options.scripting.officedirectory and the checkbox as
        // options.scripting.warnOnRemoveFile.
        assertEquals("/opt/office", jEdit.getProperty("options.scripting.officedirectory"));
        assertFalse(jEdit.getBooleanProperty("options.scripting.warnOnRemoveFile"));
        // Puts both settings back, so later tests start with no Office directory and with the
        // removal warning on.
        jEdit.unsetProperty("options.scripting.officedirectory");
        jEdit.setBooleanProperty("options.scripting.warnOnRemoveFile", true);
    }
}
