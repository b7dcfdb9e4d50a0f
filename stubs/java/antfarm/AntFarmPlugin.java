/*
 * Stand-in for the AntFarm and Console jEdit plugins, which no registry serves: one plugin that
 * gives TalsaVia what it calls of them, running Ant builds with Apache Ant.
 */
package antfarm;

import org.gjt.sp.jedit.BeanShell;
import org.gjt.sp.jedit.EditPlugin;

/**
 * The plugin jEdit.getPlugin("antfarm.AntFarmPlugin") finds. It defines the BeanShell command
 * runCommandInConsole(view, shell, command).
 */
public class AntFarmPlugin extends EditPlugin {

    public void start() {
        BeanShell.eval(null, BeanShell.getNameSpace(),
                "runCommandInConsole(view, shell, command) {"
                + " console.Console.runCommandInConsole(view, shell, command); }");
    }
}
