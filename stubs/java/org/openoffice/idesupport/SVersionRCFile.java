/*
 * Stand-in for the Office IDE-support library's SVersionRCFile (no registry serves that library):
 * only the members the TalsaVia plugin calls.
 */
package org.openoffice.idesupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.Hashtable;

/**
 * The Office installations named in the user's ~/.sversionrc.
 */
public class SVersionRCFile {

    /**
     * Returns each installed Office version's name mapped to its install folder, read from the
     * [Versions] section of ~/.sversionrc (lines name=file:///path). No file gives an empty table.
     */
    public Hashtable getVersions() throws IOException {
        Hashtable versions = new Hashtable();
        File file = new File(System.getProperty("user.home"), ".sversionrc");
        if (!file.exists()) return versions;

        BufferedReader reader = new BufferedReader(new FileReader(file));
        boolean inVersions = false;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();
            int equals = line.indexOf('=');
            if (line.startsWith("[")) {
                inVersions = line.equalsIgnoreCase("[Versions]");
            } else if (inVersions && equals > 0) {
                String url = line.substring(equals + 1).trim();
                versions.put(line.substring(0, equals).trim(), new File(URI.create(url)).getPath());
            }
        }
        reader.close();
        return versions;
    }

    /**
     * Returns the path of officePath/program/classes/unoil.jar, or null when it doesn't exist.
     */
    public static String getPathForUnoil(String officePath) {
        File unoil = new File(officePath, "program" + File.separator + "classes" + File.separator + "unoil.jar");
        return unoil.exists() ? unoil.getAbsolutePath() : null;
    }
}
