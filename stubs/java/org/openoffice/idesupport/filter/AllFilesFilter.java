/*
 * Stand-in for the Office IDE-support library's AllFilesFilter (no registry serves that library).
 */
package org.openoffice.idesupport.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * A filter that takes every file.
 */
public class AllFilesFilter implements FileFilter {
    private static final AllFilesFilter filter = new AllFilesFilter();

    public static AllFilesFilter getInstance() {
        return filter;
    }

    public boolean accept(File file) {
        return true;
    }
}
