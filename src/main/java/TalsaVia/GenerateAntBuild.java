package TalsaVia;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.gjt.sp.util.Log;

/**
 * Writes the Ant build file of a parcel.
 */
public class GenerateAntBuild {

    /**
     * Returns the class path a parcel compiles against: the unoil jar and the other jars in its
     * folder.
     *
     * @param officePath the Office directory
     * @param unoil      the path of unoil.jar in it
     * @return the class path entries, as Strings
     */
    public static Enumeration generateClassPath(String officePath, String unoil) {
        Vector classPath = new Vector();
        File unoilFile = new File(unoil);
        classPath.addElement(unoilFile.getAbsolutePath());
        File[] jars = unoilFile.getParentFile().listFiles();
        for (int i = 0; i < jars.length; i++) {
            if (jars[i].getName().endsWith(".jar") && !jars[i].equals(unoilFile)) {
                classPath.addElement(jars[i].getAbsolutePath());
            }
        }
        return classPath.elements();
    }

    /**
     * Writes parcelDir/build.xml, whose default target compiles the parcel's Java files in place.
     *
     * @return the build file, or null if it could not be written
     */
    public static File generateFile(File parcelDir, String officePath, String unoil) {
        File buildxml = new File(parcelDir, "build.xml");
        try {
            PrintWriter out = new PrintWriter(new FileWriter(buildxml));
            out.println("<?xml version=\"1.0\"?>");
            out.println("<project name=\"" + parcelDir.getName() + "\" default=\"compile\" basedir=\".\">");
            out.println("    <path id=\"office.classpath\">");
            for (Enumeration parts = generateClassPath(officePath, unoil); parts.hasMoreElements(); ) {
                out.println("        <pathelement location=\"" + parts.nextElement() + "\"/>");
            }
            out.println("    </path>");
            out.println("    <target name=\"compile\" description=\"Compiles the parcel's Java files\">");
            out.println("        <javac srcdir=\".\" destdir=\".\" classpathref=\"office.classpath\""
                    + " includeantruntime=\"false\"/>");
            out.println("    </target>");
            out.println("</project>");
            out.close();
        } catch (IOException e) {
            Log.log(Log.ERROR, GenerateAntBuild.class, e);
            return null;
        }
        return buildxml;
    }
}
