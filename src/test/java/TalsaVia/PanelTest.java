package TalsaVia;

import static TalsaVia.TalsaViaHelper.*;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.gjt.sp.jedit.help.HelpViewer;
import org.junit.Test;

public class PanelTest {

    @Test
    public void pluginsMenuOpensTheDockWithButtonsAboveTheTree() throws Exception {
        view();
        JMenu plugins = null;
        for (int i = 0; i < view.getJMenuBar().getMenuCount(); i++) {
            if ("Plugins".equals(view.getJMenuBar().getMenu(i).getText())) plugins = view.getJMenuBar().getMenu(i);
        }
        final JMenu menu = plugins;
        edt(new Runnable() { public void run() { menu.setSelected(true); menu.setSelected(false); } });
        click((JMenuItem) find(menu.getPopupMenu(), JMenuItem.class, "TalsaVia"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() { return view.getDockableWindowManager().isDockableWindowVisible("TalsaVia.dock"); }
        });
        JComponent panel = view.getDockableWindowManager().getDockable("TalsaVia.dock");
        for (String b : new String[] {"New", "Open", "Wizard", "Help"}) {
            assertNotNull(b, find(panel, AbstractButton.class, b));
        }
        JTree tree = (JTree) find(panel, JTree.class, null);
        assertEquals("All Parcels", tree.getModel().getRoot().toString());
    }
}
