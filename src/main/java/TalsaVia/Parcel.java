package TalsaVia;

import java.io.File;
import java.util.Arrays;

/**
 * A Parcel class
 */
public class Parcel {
    private final static String OFFICE_EXTENSIONS = "sxc,sxw";

    private File parcelFile = null;
    private String parcelName = null;
    private String extension = null;

    /**
     * A plain file is split at its last dot: "report.sxw" gives name "report" and extension "sxw",
     * and "a.b.sxp" gives "a.b" and "sxp". A directory keeps its whole name and gets the extension
     * "DIR". A plain file with no dot keeps its whole name and gets an empty extension.
     */
    public Parcel(File parcelFile) {
        this.parcelFile = parcelFile;
        String fileName = parcelFile.getName();
        if (!parcelFile.isDirectory()) {
            int dot = fileName.lastIndexOf(".");
            this.parcelName = (dot == -1) ? fileName : fileName.substring(0, dot);
            this.extension = (dot == -1) ? "" : fileName.substring(dot + 1);
        } else {
            this.parcelName = fileName;
            this.extension = "DIR";
        }
    }

    public String getParcelName() {
        return this.parcelName;
    }

    public String getPathName() {
        return this.parcelFile.getAbsolutePath();
    }

    public File getFile() {
        return this.parcelFile;
    }

    public String getExtension() {
        return this.extension;
    }

    public boolean isParcelFile() {
        return this.extension.equalsIgnoreCase("sxp");
    }

    public boolean isOfficeDocument() {
        return Arrays.asList(OFFICE_EXTENSIONS.split(",")).contains(this.extension);
    }

    /**
     * This asks the file system on every call, so the answer follows later changes on disk.
     */
    public boolean isParcelDirectory() {
        if (this.parcelFile.isDirectory()) {

            // In addition to having a directory name like 'parcel-name', it must
            // have a sub-file 'parcel-name/parcel-descriptor.xml'

            if ((new File(this.parcelFile, "parcel-descriptor.xml")).exists()) {
                return true;
            }
        }
        return false;
    }

    public boolean isValid() {
        // A parcel is accepted if it is an office document, a parcel directory or an sxp file.
        return (this.isOfficeDocument() || this.isParcelDirectory() || this.isParcelFile());
    }

}
