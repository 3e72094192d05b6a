package mk.app.service.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PDFReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsInfoAndTextOfTheFirstFourPages() throws Exception {
        File pdf = tmp.newFile("five.pdf");
        PDDocument doc = new PDDocument();
        // Five pages are made so that the fifth lies past the four pages the reader reads.
        for (int i = 1; i <= 5; i++) {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDPageContentStream content = new PDPageContentStream(doc, page);
            content.beginText();
            content.setFont(PDType1Font.HELVETICA, 12);
            // 72 points is one inch from the left; 700 is near the top of the default 612 × 792
            // page.
            content.newLineAtOffset(72, 700);
            content.showText("Page number " + i);
            content.endText();
            content.close();
        }
        doc.getDocumentInformation().setTitle("Five pages");
        doc.save(pdf);
        doc.close();

        PDFReader reader = new PDFReader(pdf);
        String info = reader.getInfo();
        // The info line counts all five pages, even though text is taken only from the first four.
        assertTrue(info, info.startsWith("Pages:5\n"));
        assertTrue(info, info.contains("Title : Five pages\n"));
        String text = reader.getText();
        assertTrue(text, text.contains("Page number 1") && text.contains("Page number 4"));
        assertFalse(text, text.contains("Page number 5"));
    }

    @Test
    public void missingOrBrokenFileGivesEmptyStrings() throws Exception {
        // A missing or unreadable file gives an empty string rather than an exception.
        assertEquals("", new PDFReader(new File(tmp.getRoot(), "none.pdf")).getText());
        File broken = tmp.newFile("broken.pdf");
        java.nio.file.Files.write(broken.toPath(), "not a pdf".getBytes());
        assertEquals("", new PDFReader(broken).getInfo());
    }
}
