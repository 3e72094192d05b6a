// A small replacement for iText's API (only what mk.app.service.system.PDFReader calls), backed by
// Apache PDFBox: iText is AGPL and is not used here.
package com.itextpdf.text.pdf.parser;

/**
 * Collects the text PdfReaderContentParser extracts, in content order.
 */
public class SimpleTextExtractionStrategy implements TextExtractionStrategy {
    private final StringBuilder mResult = new StringBuilder();

    void appendText(String text) {
        mResult.append(text);
    }

    public String getResultantText() {
        return mResult.toString();
    }
}
