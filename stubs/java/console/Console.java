/*
 * Stand-in for the Console jEdit plugin's dockable, which no registry serves: only what TalsaVia
 * calls, with the one shell it uses, "Ant".
 */
package console;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.gjt.sp.jedit.View;
import org.gjt.sp.jedit.gui.DockableWindowManager;

/**
 * The "console" dockable: shows the output of the commands run in its shell.
 */
public class Console extends JPanel {
    private JTextArea output = new JTextArea(12, 60);
    private Shell shell = new Shell("Ant");

    public Console(View view) {
        super(new BorderLayout());
        output.setEditable(false);
        add(new JScrollPane(output), BorderLayout.CENTER);
    }

    public Shell getShell() {
        return shell;
    }

    /**
     * Appends text to the console; may be called from any thread.
     */
    public void print(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                output.append(text);
            }
        });
    }

    /**
     * The BeanShell command runCommandInConsole(view, shell, command): opens the console dock and
     * runs the command in the named shell.
     */
    public static void runCommandInConsole(View view, String shellName, String command) {
        DockableWindowManager windowManager = view.getDockableWindowManager();
        windowManager.showDockableWindow("console");
        Console console = (Console) windowManager.getDockable("console");
        if (console.shell.getName().equals(shellName)) {
            console.shell.execute(console, command);
        } else {
            console.print("No shell named " + shellName + "\n");
        }
    }
}
