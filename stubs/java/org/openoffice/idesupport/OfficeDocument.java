/*
 * Stand-in for the Office IDE-support library's OfficeDocument (no registry serves that library):
 * only the members the TalsaVia plugin calls.
 */
package org.openoffice.idesupport;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.naming.InvalidNameException;

import org.openoffice.idesupport.zip.ParcelZipper;

/**
 * An Office document (.sxw, .sxc) and the parcels stored in it under Scripts/java/.
 */
public class OfficeDocument {
    private File file = null;

    public OfficeDocument(File file) throws InvalidNameException {
        String name = file.getName().toLowerCase();
        if (!name.endsWith(".sxw") && !name.endsWith(".sxc")) {
            throw new InvalidNameException(file.getName() + " is not an Office document");
        }
        this.file = file;
    }

    /**
     * Returns the names of the parcels in the document.
     */
    public Enumeration getParcels() {
        Vector parcels = new Vector();
        try {
            ZipFile zip = new ZipFile(file);
            for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                String name = ((ZipEntry) entries.nextElement()).getName();
                if (name.startsWith(ParcelZipper.PARCEL_PREFIX)) {
                    String parcel = name.substring(ParcelZipper.PARCEL_PREFIX.length());
                    if (parcel.indexOf('/') > 0) parcel = parcel.substring(0, parcel.indexOf('/'));
                    if (parcel.length() > 0 && !parcels.contains(parcel)) parcels.addElement(parcel);
                }
            }
            zip.close();
        } catch (IOException e) {
            System.err.println(file + ": " + e);
        }
        return parcels.elements();
    }

    /**
     * Rewrites the document without the parcel and its manifest entries.
     */
    public void removeParcel(String name) {
        try {
            ParcelZipper.getParcelZipper().writeDocument(file, name, null);
        } catch (IOException e) {
            System.err.println(file + ": " + e);
        }
    }
}
