// A small replacement for iText's API (only what mk.app.service.system.PDFReader calls), backed by
// Apache PDFBox: iText is AGPL and is not used here.
package com.itextpdf.text.pdf.parser;

import java.io.IOException;

import org.apache.pdfbox.text.PDFTextStripper;

import com.itextpdf.text.pdf.PdfReader;

public class PdfReaderContentParser {
    private final PdfReader mReader;

    public PdfReaderContentParser(PdfReader reader) {
        mReader = reader;
    }

    /**
     * Extracts the text of one page (1-based) into the strategy and returns it.
     */
    public <E extends SimpleTextExtractionStrategy> E processContent(int pageNumber, E strategy) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(pageNumber);
        stripper.setEndPage(pageNumber);
        strategy.appendText(stripper.getText(mReader.getDocument()));
        return strategy;
    }
}
