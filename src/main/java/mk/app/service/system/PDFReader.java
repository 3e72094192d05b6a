/*
 * Reads a PDF with iText for its page count, document info and the text of its opening pages. The
 * file is fixed at construction. Each public call first checks that the file exists and is a
 * regular file, then opens a new PdfReader on its absolute path. The public methods turn a missing
 * file or any thrown exception into an empty string.
 */
package mk.app.service.system;

import android.util.Log;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public class PDFReader implements IFileReader{

    private final String TAG = PDFReader.class.getSimpleName();
    private File sourceFile;

    public PDFReader(File file){
        sourceFile = file;
    }

    /**
     * Returns "" when the file is null, missing or a directory, or when extraction throws.
     */
    @Override
    public String getInfo(){
        try{
            if (isFileAvailable(sourceFile)){
                return extractInfo(sourceFile);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    @Override
    public String getText(){
        try{
            if (isFileAvailable(sourceFile)){
                return extractFivePagesContent(sourceFile);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    private boolean isFileAvailable(File f) {
        return null != f && f.exists() && f.isFile();
    }

    /**
     * Builds a "Pages:N" line followed by one "key : value" line per document info entry. The
     * entries come out in HashMap iteration order, so their order is not defined.
     */
    private String extractInfo(File pdfFile) throws IOException {
        Log.d(TAG, "stripPdfText() " + pdfFile.getAbsolutePath());
        String FileName = pdfFile.getAbsolutePath();
        PdfReader reader = new PdfReader(FileName);
        int pages = reader.getNumberOfPages();
        StringBuilder sb = new StringBuilder();
        sb.append("Pages:").append(pages).append("\n");
        HashMap<String, String> pdfInfo = reader.getInfo();
        Set<String> infoKey = pdfInfo.keySet();
        for (String key : infoKey) {
            String info = pdfInfo.get(key);
            sb.append(key).append(" : ").append(info).append("\n");
        }
        return sb.toString();
    }

    private String extractFivePagesContent(File pdfFile) throws Exception {
        return extractPagesContent(pdfFile, 1, 5);
    }

    /**
     * Parses pages from startPage while i is below endPage, and also stops at the document's page
     * count. For a two-page PDF with bounds 1 and 5, the loop reads pages 1 and 2.
     */
    private String extractPagesContent(File pdfFile, int startPage, int endPage) throws Exception {
        String FileName = pdfFile.getAbsolutePath();
        StringBuilder sb = new StringBuilder();
        try {
            PdfReader reader = new PdfReader(FileName);
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);
            int pages = reader.getNumberOfPages();
            for (int i = startPage; i <= pages && i < endPage; i++) {

                // Each page gets a fresh SimpleTextExtractionStrategy so text from earlier pages
                // is not carried over.
                TextExtractionStrategy strategy = parser.processContent(i, new SimpleTextExtractionStrategy());
                sb.append(strategy.getResultantText()).append("\n");
            }
            reader.close();
        } catch (Exception e) {
            Log.w(TAG, "extractPageContent Exception");
            e.printStackTrace();
        }
        String result = sb.toString();

        return result;
    }
}
