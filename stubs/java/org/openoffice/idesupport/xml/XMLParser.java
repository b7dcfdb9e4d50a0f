/*
 * Stand-in for the Office IDE-support library's XMLParser (no registry serves that library):
 * only what ParcelZipper calls.
 */
package org.openoffice.idesupport.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;

/**
 * Reads and writes the XML files inside parcels and Office documents.
 */
public interface XMLParser {
    Document parse(InputStream inputStream) throws IOException;

    void write(Document document, OutputStream outputStream) throws IOException;
}
