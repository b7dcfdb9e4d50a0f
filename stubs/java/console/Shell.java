/*
 * Stand-in for the Console jEdit plugin's shell, which no registry serves: the "Ant" shell,
 * running build files with Apache Ant.
 */
package console;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

/**
 * The "Ant" shell: "+file" chooses the build file, "!target" runs that target (empty: the
 * project's default) in the background.
 */
public class Shell {
    /**
     * Handles console commands by their first character: "+path" stores the build file, "!target"
     * starts a new thread that runs that Ant target (empty means the project's default) and prints
     * its log to the console, and waitFor waits up to a second for that thread.
     */
    private String name = null;
    private File buildFile = null;
    private Thread running = null;

    public Shell(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void execute(final Console console, String command) {
        if (command.startsWith("+")) {
            buildFile = new File(command.substring(1));
        } else if (command.startsWith("!")) {
            final String target = command.substring(1);
            running = new Thread() {
                public void run() {
                    runAnt(console, target);
                }
            };
            running.start();
        } else {
            console.print("Unknown command: " + command + "\n");
        }
    }

    /**
     * Waits a while for the running command; answers true once it has ended.
     */
    public boolean waitFor(Console console) {
        try {
            if (running != null) running.join(1000);
        } catch (InterruptedException e) {
            return false;
        }
        return running == null || !running.isAlive();
    }

    private void runAnt(final Console console, String target) {
        PrintStream out = new PrintStream(new OutputStream() {
            public void write(int b) {
                console.print(String.valueOf((char) b));
            }

            public void write(byte[] b, int offset, int length) {
                console.print(new String(b, offset, length));
            }
        }, true);
        Thread.currentThread().setContextClassLoader(Project.class.getClassLoader());
        Project project = new Project();
        DefaultLogger logger = new DefaultLogger();
        logger.setOutputPrintStream(out);
        logger.setErrorPrintStream(out);
        logger.setMessageOutputLevel(Project.MSG_INFO);
        project.addBuildListener(logger);
        try {
            project.fireBuildStarted();
            project.init();
            project.setUserProperty("ant.file", buildFile.getAbsolutePath());
            ProjectHelper.configureProject(project, buildFile);
            project.executeTarget(target.length() == 0 ? project.getDefaultTarget() : target);
            project.fireBuildFinished(null);
        } catch (BuildException e) {
            project.fireBuildFinished(e);
        }
    }
}
