/*
 * Tests deploying a built SXP into Office installs and into an Office document, and listing,
 * removing and reloading parcels stored inside a document. Archives are made with the helper's
 * zip, which takes name and content pairs. They are read back with read, which returns an entry's
 * text, or null when the archive has no such entry. Office installs are made known through a
 * .sversionrc file in the user's home, whose [Versions] section maps each version name to an
 * install URI. The names listed there appear as items of the Deploy to submenu.
 */
package TalsaVia;

import static TalsaVia.TalsaViaHelper.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;

public class OfficeTest {

    /**
     * Opens the archive once and returns null for a missing entry instead of failing; the archive
     * is closed in finally even when reading fails.
     */
    static String read(File zip, String entry) throws Exception {
        ZipFile file = new ZipFile(zip);
        try {
            return file.getEntry(entry) == null ? null : new String(file.getInputStream(file.getEntry(entry)).readAllBytes(), "UTF-8");
        } finally {
            file.close();
        }
    }

    @Test
    public void deployUnpacksIntoEachOfficeVersionAndWritesIntoDocuments() throws Exception {
        view();
        File dir = tempDir();
        File first = new File(dir, "first office"), second = new File(dir, "second");
        // The first install's folder name holds a space, so its URI contains %20 and must be
        // decoded for files to land in "first office".
        write(new File(System.getProperty("user.home"), ".sversionrc"), "[Versions]\nOffice 1.1=" + first.toURI()
                + "\nOffice 2.0=" + second.toURI() + "\n");
        File sxp = zip(new File(dir, "Deployed.sxp"), "Hello.class", "classbytes", "parcel-descriptor.xml", "<parcel/>");
        open(sxp);

        menu("Deployed.sxp", "Deploy to", "Office 1.1");
        answer("Deploy Successful", null, "OK");
        // The parcel is unpacked under user/Scripts/java/, in a folder named after the SXP without
        // its extension: Deployed.sxp gives Deployed.
        File deployed = new File(first, "user/Scripts/java/Deployed/Hello.class");
        assertEquals("classbytes", new String(java.nio.file.Files.readAllBytes(deployed.toPath()), "UTF-8"));

        deployed.delete();
        menu("Deployed.sxp", "Deploy to", "Office 1.1");
        // Deploying again to the same install asks before overwriting; answering No must leave the
        // deleted file missing, so nothing was written.
        answer("Overwrite", null, "No");
        assertFalse(deployed.exists());

        menu("Deployed.sxp", "Deploy to", "Office 2.0");
        answer("Deploy Successful", null, "OK");
        assertTrue(new File(second, "user/Scripts/java/Deployed/parcel-descriptor.xml").exists());

        // A minimal Writer document holding only a mimetype entry and content.xml, with no
        // manifest.
        File doc = zip(new File(dir, "Report.sxw"), "mimetype", "application/vnd.sun.xml.writer", "content.xml", "<c/>");
        menu("Deployed.sxp", "Deploy to", "Office Doc...");
        choose("Select an Office Document...", doc);
        answer("Deployment starting", null, "OK");
        answer("Deploy Successful", null, "OK");
        // Parcel files are added under Scripts/java/Deployed in the document, existing entries
        // such as content.xml are kept, and the manifest gains one entry for each added file.
        assertEquals("classbytes", read(doc, "Scripts/java/Deployed/Hello.class"));
        assertEquals("<c/>", read(doc, "content.xml"));
        assertTrue(read(doc, "META-INF/manifest.xml").contains("manifest:full-path=\"Scripts/java/Deployed/Hello.class\""));
    }

    @Test
    public void documentListsReloadsAndRemovesItsParcels() throws Exception {
        view();
        File dir = tempDir();
        // The manifest lists one class file for each of the two parcels, DocOne and DocTwo.
        String manifest = "<manifest:manifest xmlns:manifest=\"http://openoffice.org/2001/manifest\">"
                + "<manifest:file-entry manifest:media-type=\"\" manifest:full-path=\"Scripts/java/DocOne/One.class\"/>"
                + "<manifest:file-entry manifest:media-type=\"\" manifest:full-path=\"Scripts/java/DocTwo/Two.class\"/>"
                + "</manifest:manifest>";
        File doc = zip(new File(dir, "Sheet.sxc"), "content.xml", "<c/>", "META-INF/manifest.xml", manifest,
                "Scripts/java/DocOne/One.class", "1", "Scripts/java/DocTwo/Two.class", "2");
        open(doc);
        // Opening a document lists the document and one row for each parcel folder under
        // Scripts/java.
        assertTrue(hasRow("Sheet.sxc") && hasRow("DocOne") && hasRow("DocTwo"));

        // Removing one parcel drops both its entries and its manifest lines, and leaves the other
        // parcel intact.
        menu("DocTwo", "Remove Parcel");
        waitFor(() -> !hasRow("DocTwo"));
        assertNull(read(doc, "Scripts/java/DocTwo/Two.class"));
        assertEquals("1", read(doc, "Scripts/java/DocOne/One.class"));
        assertFalse(read(doc, "META-INF/manifest.xml").contains("DocTwo"));
        assertTrue(read(doc, "META-INF/manifest.xml").contains("DocOne"));

        // Rewrites the document on disk with a different set of parcels; only Reload Parcel makes
        // the tree show DocThree.
        zip(doc, "content.xml", "<c/>", "Scripts/java/DocOne/One.class", "1", "Scripts/java/DocThree/Three.class", "3");
        menu("Sheet.sxc", "Reload Parcel");
        waitFor(() -> hasRow("DocThree"));
        assertTrue(hasRow("DocOne"));
    }

    @Test
    public void removeSxpDeletesTheParcelsOutput() throws Exception {
        view();
        File parcel = parcel(tempDir(), "Output");
        // An empty file is enough to stand for the parcel's built output.
        File sxp = write(new File(parcel, "Output.sxp"), "");
        open(parcel);
        menu("Output.sxp", "Remove SXP");
        waitFor(() -> !hasRow("Output.sxp"));
        assertFalse(sxp.exists());
        // Remove SXP deletes only the output file; the parcel row stays.
        assertTrue(hasRow("Output"));
    }
}
