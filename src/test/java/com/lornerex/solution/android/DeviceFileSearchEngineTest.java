package com.lornerex.solution.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lornerex.solution.ir.DocumentSearchEngineCoreBase;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceFileSearchEngineTest {
    /**
     * Filled from the engine's callbacks and drained by the test thread, so it has to be a
     * thread-safe blocking queue.
     */
    private final BlockingQueue<String> tasksDone = new LinkedBlockingQueue<>();
    private Context context;
    private File folder;

    private final DocumentSearchEngineCoreBase.IProgressListen listener = new DocumentSearchEngineCoreBase.IProgressListen() {
        public void onStatusChanged() { }
        public void onPreparing(int progress) { }
        public void onSearching(String keywords, int progress, int matchedCount) { }
        public void onFileIndexing(int progress) { }
        public void onLearned(String filePath, String identity, int progress) { }
        public void onKnowledgeAcquiring(String task, int progress) {
            if (progress == 100) tasksDone.add(task);
        }
        public void onDeriving(String keyword, int progress, int correlatedCount) { }
        public void onLookingUp(String keyword, int progress, int foundCount) { }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        folder = new File(context.getFilesDir(), "Documents/Cars");
        folder.mkdirs();
    }

    // A correlation pass reports 100% twice: for its last document and when it ends.
    private void await(String task) throws InterruptedException {
        for (int reports = 0; reports < 2; ) {
            // A null after 60 s means the task never reached 100%.
            String done = tasksDone.poll(60, TimeUnit.SECONDS);
            assertTrue("no " + task, done != null);
            // Reports of other tasks are dropped, not counted.
            reports += task.equals(done) ? 1 : 0;
        }
    }

    private int correlations(DeviceFileSearchEngine engine) {
        // (?s) lets .* cross line breaks in the multi-line status; only the number after
        // "Correlation Table:" is kept.
        return Integer.parseInt(engine.getStatus().replaceAll("(?s).*Correlation Table:(\\d+).*", "$1"));
    }

    private DeviceFileSearchEngine startEngine() throws InterruptedException {
        DeviceFileSearchEngine engine = new DeviceFileSearchEngine(context);
        engine.setProgressNotify(listener);
        engine.setIndexFileWithCorrelation(true);
        engine.ignite();
        while (!engine.isReadyToRun()) Thread.sleep(20);
        return engine;
    }

    private String write(String name, String text) throws Exception {
        File file = new File(folder, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getAbsolutePath();
    }

    @Test
    public void indexesLearnsAndSearchesTextAndPdfFiles() throws Exception {
        String txt = write("Mazda_review.txt", "The Mazda CX-5 is a small SUV. Reviewers say the Mazda has good handling and a quiet cabin.");
        File pdf = new File(folder, "jazz_notes.pdf");
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA, 12);
                content.newLineAtOffset(50, 700);
                content.showText("Kind of Blue is a jazz album by Miles Davis recorded in Kingston studio.");
                content.endText();
            }
            document.save(pdf);
        }
        String[] files = {txt, pdf.getAbsolutePath()};
        DeviceFileSearchEngine engine = startEngine();
        engine.indexFileSet(files);
        await("FileCorrelation");
        // Indexing alone makes a file findable by its name; a hit starts with the name and a
        // newline.
        assertTrue(engine.searchDocument("jazz").get(0).startsWith("jazz_notes.pdf\n"));

        engine.learnFileSet(files);
        await("DocumentCorrelation");
        List<String> found = engine.searchDocument("Miles Davis");
        assertEquals(1, found.size());
        // After learning, words of the PDF text find it; the hit ends with the absolute path.
        assertTrue(found.get(0), found.get(0).endsWith("\n" + pdf.getAbsolutePath()));
        // A hit lists the name, then the full path, each followed by a newline.
        assertTrue(engine.searchDocument("Mazda", true).get(0).contains("Mazda_review.txt\n" + txt + "\n"));
        // The misspelling is corrected to a word taken from the PDF text.
        assertEquals("[Kingston]", engine.lookupDictionary("Kingstn").toString());
        assertTrue(engine.deriveCorrelation("Mazda").contains("Mazda,good"));
        engine.shutDown();

        // A new engine must reload learned correlations and the name-to-path map from storage.
        DeviceFileSearchEngine restarted = startEngine();
        assertTrue(restarted.deriveCorrelation("jazz").contains("jazz,Miles"));
        assertEquals(txt, restarted.getDocumentContentUrl("Mazda_review.txt"));
    }

    @Test
    public void restartedEngineLearnsEveryNewFileAndReindexesReplacedOnes() throws Exception {
        DeviceFileSearchEngine engine = startEngine();
        String first = write("Volvo_wagon.txt", "");
        engine.indexFileSet(new String[]{first});
        await("FileCorrelation");
        // Even an empty file adds a fixed number of correlation entries, used here as the unit.
        int perFile = correlations(engine);
        engine.shutDown();
        // The same engine object is ignited again after shutDown.
        engine.ignite();
        engine.indexFileSet(new String[]{write("Audi_coupe.txt", ""), write("Fiat_panda.txt", "")});
        await("FileCorrelation");
        // The file known before the restart plus the two new ones: 3 * perFile, so no new file is
        // skipped or counted twice.
        assertEquals(3 * perFile, correlations(engine));

        new File(first).delete();
        // Takes file names, not paths.
        engine.notifyDocumentBroken(new String[]{"Volvo_wagon.txt"});
        while (engine.lookupDictionary("Volvo").size() > 0) Thread.sleep(20);
        write("Volvo_wagon.txt", "");
        // The same path indexed again must come back exactly once.
        engine.indexFileSet(new String[]{first});
        await("FileCorrelation");
        assertEquals("[Volvo]", engine.lookupDictionary("Volvo").toString());
    }

    @Test
    public void aFileNameWithACommaKeepsItsPathAfterARestart() throws Exception {
        DeviceFileSearchEngine engine = startEngine();
        // The comma must survive being stored and read back after the restart.
        String path = write("Smith, John.txt", "");
        engine.indexFileSet(new String[]{path});
        await("FileCorrelation");
        engine.shutDown();
        assertEquals(path, startEngine().getDocumentContentUrl("Smith, John.txt"));
    }
}
