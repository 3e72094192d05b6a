// A small replacement for iText's API (only what mk.app.service.system.PDFReader calls), backed by
// Apache PDFBox: iText is AGPL and is not used here.
package com.itextpdf.text.pdf.parser;

public interface TextExtractionStrategy {
    String getResultantText();
}
