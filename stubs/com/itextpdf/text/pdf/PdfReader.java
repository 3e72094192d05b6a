// A small replacement for iText's API (only what mk.app.service.system.PDFReader calls), backed by
// Apache PDFBox: iText is AGPL and is not used here.
package com.itextpdf.text.pdf;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

public class PdfReader {
    private final PDDocument mDocument;

    public PdfReader(String filename) throws IOException {
        mDocument = PDDocument.load(new File(filename));
    }

    public int getNumberOfPages() {
        return mDocument.getNumberOfPages();
    }

    /**
     * The document information dictionary, every entry as a string (as iText gives it).
     */
    public HashMap<String, String> getInfo() {
        HashMap<String, String> info = new HashMap<String, String>();
        PDDocumentInformation docInfo = mDocument.getDocumentInformation();
        for (String key : docInfo.getMetadataKeys()) {
            String value = docInfo.getCustomMetadataValue(key);
            // Entries PDFBox does not hold as strings, such as names, are left out.
            if (value != null)
                info.put(key, value);
        }
        return info;
    }

    public PDDocument getDocument() {
        return mDocument;
    }

    public void close() {
        try {
            mDocument.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
