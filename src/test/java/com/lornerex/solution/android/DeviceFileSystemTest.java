package com.lornerex.solution.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.lornerex.solution.util.IFileEditObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceFileSystemTest {
    private final List<String> events = new ArrayList<>();
    private String conflictAnswer;
    private final IFileEditObserver observer = new IFileEditObserver() {
        public void onMoving(String fileName, int percent) { events.add("move " + new File(fileName).getName()); }
        public void onCopying(String fileName, String destFolder, int percent) { events.add("copy " + new File(fileName).getName()); }
        public void onDeleting(String fileName, int percent) { }
        public void onError(String fileName, int error) { events.add("error " + error); }
        public boolean isCancel() { return false; }
        // By default "x.txt" is answered with "x_1.txt"; conflictAnswer forces a chosen name
        // instead.
        public String onDuplicateNameConflict(String fileName) { return conflictAnswer != null ? conflictAnswer : fileName.replace(".txt", "_1.txt"); }
    };
    private Context context;
    private DeviceFileSystem fileSystem;
    private File root, docs, backup;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        fileSystem = new DeviceFileSystem(context);
        root = Environment.getExternalStorageDirectory();
        docs = new File(root, "Documents");
        backup = new File(root, "Backup");
        new File(root, "Music").mkdirs();
        docs.mkdirs();
        backup.mkdirs();
        Files.write(new File(root, "Music/so_what.mp3").toPath(), "mp3".getBytes());
        Files.write(new File(docs, "notes.txt").toPath(), "notes".getBytes());
        // One file per extension, and one written with an upper-case extension.
        Files.write(new File(docs, "Report.PDF").toPath(), "pdf".getBytes());
    }

    private String path(File folder, String name) {
        return new File(folder, name).getAbsolutePath();
    }

    @Test
    public void collectsCopiesMovesRenamesAndDeletesFiles() {
        HashMap<String, String> extensions = new HashMap<>();
        extensions.put(".txt", "txt");
        extensions.put(".pdf", "pdf");
        extensions.put(".mp3", "mp3");
        ArrayList<String> files = fileSystem.collectFiles(new String[]{root.getAbsolutePath()}, extensions);
        // Three files: Report.PDF is matched by the key ".pdf", so extensions match regardless of
        // case.
        assertEquals(3, files.size());
        assertEquals(Arrays.asList(path(root, "Music/so_what.mp3")), fileSystem.getFileTypeFiltered(files, DeviceFileSystem.FileType.Audio));

        fileSystem.copyInnerFiles(new String[]{path(docs, "notes.txt")}, backup.getAbsolutePath(), observer);
        // The second copy meets notes.txt in the backup and is saved under the observer's answer,
        // notes_1.txt.
        fileSystem.copyInnerFiles(new String[]{path(docs, "notes.txt")}, backup.getAbsolutePath(), observer);
        fileSystem.copyFiles(context, new String[]{path(root, "Music/so_what.mp3")}, Uri.fromFile(backup), new Uri[0], observer);
        fileSystem.moveFiles(context, new String[]{path(docs, "Report.PDF")}, Uri.fromFile(backup), new Uri[0], observer);
        // Renames the first copy; rename reports nothing to the observer.
        assertTrue(fileSystem.renameFile(context, path(backup, "notes.txt"), "renamed.txt", Uri.fromFile(backup), new Uri[0], observer));
        // A null observer is accepted for deletion.
        fileSystem.deleteFiles(context, new String[]{path(backup, "so_what.mp3")}, null);
        assertEquals("[Report.PDF, notes_1.txt, renamed.txt]", sorted(backup.list()));
        assertEquals("[notes.txt]", sorted(docs.list()));
        // Only copies and moves are reported, in call order; onDeleting records nothing here.
        assertEquals("[copy notes.txt, copy notes.txt, copy so_what.mp3, move Report.PDF]", events.toString());
    }

    private static String sorted(String[] names) {
        Arrays.sort(names);
        return Arrays.toString(names);
    }

    @Test
    public void editRulesReportErrorsInsteadOfFailing() {
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", fileSystem.getMIMEType(".docx"));

        conflictAnswer = path(backup, "notes.txt");
        // Puts a notes.txt in the backup so the answer at 321 always names an existing file.
        fileSystem.copyInnerFiles(new String[]{path(docs, "notes.txt")}, backup.getAbsolutePath(), observer);
        events.clear();
        // the observer keeps naming a file that exists, so no free name is found
        assertEquals(0, fileSystem.moveInnerFiles(new String[]{path(docs, "notes.txt")}, backup.getAbsolutePath(), observer).size());
        // The move reports these two errors in this order and returns an empty list.
        assertEquals("[error -9, error -91]", events.toString());

        events.clear();
        // A tree on a volume other than the one root granted below, which is the primary volume.
        Uri cardFolder = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3AMusic");
        Uri innerRoot = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        assertEquals(0, fileSystem.copyFiles(context, new String[]{path(docs, "notes.txt")}, cardFolder, new Uri[]{innerRoot}, observer).size());
        // Copying outside the granted roots gives one error and copies nothing.
        assertEquals("[error -10]", events.toString());
    }
}
