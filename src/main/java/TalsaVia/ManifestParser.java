/*
 * Parses an XML stream into a DOM Document and writes a Document back out, indented, for the
 * XMLParser interface. One instance is shared and is made lazily by getManifestParser. Its single
 * DocumentBuilderFactory hands out a new DocumentBuilder for each parse, and write builds a new
 * Transformer each time. Any parser or transformer failure reaches the caller as an IOException
 * that wraps the cause.
 */
package TalsaVia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.openoffice.idesupport.xml.XMLParser;
import org.w3c.dom.Document;

/**
 * Reads and writes the XML files of parcels and Office documents (manifest.xml,
 * parcel-descriptor.xml) with the JDK's XML API.
 */
public class ManifestParser implements XMLParser {
    private static ManifestParser manifestParser = null;

    private DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    private ManifestParser() {
        // An Office manifest names a DTD that is not shipped with the document.
        factory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE);
    }

    /**
     * Synchronized so that two threads calling it first cannot each build an instance.
     */
    public static synchronized ManifestParser getManifestParser() {
        if (manifestParser == null) {
            manifestParser = new ManifestParser();
        }
        return manifestParser;
    }

    public Document parse(InputStream inputStream) throws IOException {
        try {
            return factory.newDocumentBuilder().parse(inputStream);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public void write(Document document, OutputStream outputStream) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // INDENT only allows the transformer to add line breaks and whitespace; how deep it
            // indents is left to the implementation.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(outputStream));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
