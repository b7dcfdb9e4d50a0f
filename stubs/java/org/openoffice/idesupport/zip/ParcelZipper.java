/*
 * Stand-in for the Office IDE-support library's ParcelZipper (no registry serves that library):
 * only the members the TalsaVia plugin calls, and the document rewrite that OfficeDocument shares.
 */
package org.openoffice.idesupport.zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.openoffice.idesupport.xml.XMLParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Packs a parcel folder into an SXP file (a zip), and deploys an SXP into an Office install's
 * scripts folder or into an Office document.
 */
public class ParcelZipper {
    /**
     * Where an Office document keeps its Java parcels.
     */
    public static final String PARCEL_PREFIX = "Scripts/java/";

    private static final String MANIFEST = "META-INF/manifest.xml";
    private static final String EMPTY_MANIFEST =
            "<manifest:manifest xmlns:manifest=\"http://openoffice.org/2001/manifest\"/>";

    private static final ParcelZipper zipper = new ParcelZipper();
    private static XMLParser parser = null;

    /**
     * What an SXP holds by default: compiled classes and the descriptor.
     */
    private static final FileFilter parcelFilter = new FileFilter() {
        public boolean accept(File file) {
            return file.getName().endsWith(".class") || file.getName().equals("parcel-descriptor.xml");
        }
    };

    public static ParcelZipper getParcelZipper() {
        return zipper;
    }

    public static void setXMLParser(XMLParser xmlParser) {
        parser = xmlParser;
    }

    /**
     * Packs the parcel's compiled classes and parcel-descriptor.xml into parcelDir/name.sxp.
     *
     * @return the path of the SXP file
     */
    public String zipParcel(File parcelDir) throws IOException {
        return zipParcel(parcelDir, parcelFilter);
    }

    /**
     * Packs the files of the parcel folder that the filter takes into parcelDir/name.sxp.
     *
     * @return the path of the SXP file
     */
    public String zipParcel(File parcelDir, FileFilter filter) throws IOException {
        File sxp = new File(parcelDir, parcelDir.getName() + ".sxp");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(sxp));
        try {
            addFiles(out, parcelDir, "", filter, sxp);
        } finally {
            out.close();
        }
        return sxp.getAbsolutePath();
    }

    /**
     * Tells whether the target (a folder or an Office document) already holds the parcel.
     */
    public boolean isOverwriteNeeded(File sxp, File target) throws IOException {
        if (target.isDirectory()) return new File(target, getParcelName(sxp)).exists();

        ZipFile document = new ZipFile(target);
        String prefix = PARCEL_PREFIX + getParcelName(sxp) + "/";
        try {
            for (Enumeration entries = document.entries(); entries.hasMoreElements(); ) {
                if (((ZipEntry) entries.nextElement()).getName().startsWith(prefix)) return true;
            }
        } finally {
            document.close();
        }
        return false;
    }

    /**
     * Unpacks the parcel into target/name/ when the target is a folder, or writes it into the
     * Office document target under Scripts/java/name/ with manifest entries.
     *
     * @return where the parcel went
     */
    public String deployParcel(File sxp, File target) throws IOException {
        if (!target.isDirectory()) {
            writeDocument(target, getParcelName(sxp), sxp);
            return target.getAbsolutePath();
        }
        File parcelDir = new File(target, getParcelName(sxp));
        ZipFile parcel = new ZipFile(sxp);
        try {
            for (Enumeration entries = parcel.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                File file = new File(parcelDir, entry.getName());
                if (entry.isDirectory()) continue;
                file.getParentFile().mkdirs();
                copy(parcel.getInputStream(entry), new FileOutputStream(file), true);
            }
        } finally {
            parcel.close();
        }
        return parcelDir.getAbsolutePath();
    }

    /**
     * Rewrites the Office document without the parcel name and its manifest entries, then adds
     * the files of the SXP (none when it is null) under Scripts/java/name/.
     */
    public void writeDocument(File document, String name, File sxp) throws IOException {
        String prefix = PARCEL_PREFIX + name + "/";
        File temp = new File(document.getPath() + ".tmp");
        ZipFile in = new ZipFile(document);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp));
        try {
            ZipEntry manifestEntry = in.getEntry(MANIFEST);
            Document manifest = parser.parse(manifestEntry != null ? in.getInputStream(manifestEntry)
                    : new ByteArrayInputStream(EMPTY_MANIFEST.getBytes("UTF-8")));
            NodeList fileEntries = manifest.getElementsByTagName("manifest:file-entry");
            for (int i = fileEntries.getLength() - 1; i >= 0; i--) {
                Element fileEntry = (Element) fileEntries.item(i);
                if (fileEntry.getAttribute("manifest:full-path").startsWith(prefix)) {
                    fileEntry.getParentNode().removeChild(fileEntry);
                }
            }

            for (Enumeration entries = in.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.getName().startsWith(prefix) || entry.getName().equals(MANIFEST)) continue;
                // Stored entries (the mimetype) stay stored; deflated ones are packed anew.
                ZipEntry copy = new ZipEntry(entry);
                copy.setCompressedSize(-1);
                out.putNextEntry(copy);
                copy(in.getInputStream(entry), out, false);
            }

            if (sxp != null) {
                ZipFile parcel = new ZipFile(sxp);
                for (Enumeration entries = parcel.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    if (entry.isDirectory()) continue;
                    out.putNextEntry(new ZipEntry(prefix + entry.getName()));
                    copy(parcel.getInputStream(entry), out, false);
                    Element fileEntry = manifest.createElement("manifest:file-entry");
                    fileEntry.setAttribute("manifest:media-type", "");
                    fileEntry.setAttribute("manifest:full-path", prefix + entry.getName());
                    manifest.getDocumentElement().appendChild(fileEntry);
                }
                parcel.close();
            }

            out.putNextEntry(new ZipEntry(MANIFEST));
            parser.write(manifest, out);
        } finally {
            out.close();
            in.close();
        }
        if (!document.delete() || !temp.renameTo(document)) {
            throw new IOException("Could not rewrite " + document);
        }
    }

    private static String getParcelName(File sxp) {
        String name = sxp.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    private static void addFiles(ZipOutputStream out, File directory, String path, FileFilter filter, File sxp)
            throws IOException {
        File[] files = directory.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                addFiles(out, files[i], path + files[i].getName() + "/", filter, sxp);
            } else if (!files[i].equals(sxp) && filter.accept(files[i])) {
                out.putNextEntry(new ZipEntry(path + files[i].getName()));
                copy(new FileInputStream(files[i]), out, false);
                out.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, boolean closeOut) throws IOException {
        byte[] buffer = new byte[4096];
        for (int length = in.read(buffer); length != -1; length = in.read(buffer)) {
            out.write(buffer, 0, length);
        }
        in.close();
        if (closeOut) out.close();
    }
}
