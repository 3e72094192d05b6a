package com.lornerex.solution.android;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.lornerex.solution.util.IFileEditObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * Storage Access Framework helpers: a granted tree Uri names a volume and a folder as its document
 * id ("primary:Music", "1234-5678:"), and files under it are reached through DocumentFile.
 */
public class SAFUtil {
    private static final String TAG = SAFUtil.class.getSimpleName();
    private static final String PRIMARY_VOLUME = "primary:";
    private static final String STORAGE = "/storage/";

    private static String getInnerStorageRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The document id of a tree or document Uri, or null for any other Uri.
     */
    private static String getDocumentId(Uri uri) {
        // Tree and document Uris are content Uris whose last decoded path segment is the document
        // id, e.g. "primary:Music". A file Uri gives null, and callers then treat it as a plain
        // path.
        if (null == uri || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 2 ? segments.get(segments.size() - 1) : null;
    }

    /**
     * The folder path of a file Uri, or of a document id on its volume.
     */
    private static String getPath(Uri uri) {
        String id = getDocumentId(uri);
        if (null == id) return uri.getPath();
        int colon = id.indexOf(':');
        // "primary:Music" maps to the inner storage root plus "/Music", and "1234-5678:Music" to
        // "/storage/1234-5678/Music".
        String volume = id.startsWith(PRIMARY_VOLUME) ? getInnerStorageRoot() : STORAGE + id.substring(0, colon);
        return volume + "/" + id.substring(colon + 1);
    }

    /**
     * The path inside its volume, e.g. "Music/a.mp3" for "/storage/1234-5678/Music/a.mp3".
     */
    private static String getVolumePath(String path) {
        // On other volumes the "/storage/<volume>/" prefix is dropped. A path with fewer parts
        // gives "", the volume root.
        if (path.startsWith(getInnerStorageRoot() + "/")) return path.substring(getInnerStorageRoot().length() + 1);
        String[] parts = path.split("/", 4);
        return parts.length > 3 ? parts[3] : "";
    }

    private static DocumentFile findDocument(Context context, Uri treeUri, String relativePath) {
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        for (String name : relativePath.split("/")) {
            // Empty names from leading or doubled slashes are skipped. Once a name is missing, the
            // result stays null.
            if (null != document && !name.isEmpty()) document = document.findFile(name);
        }
        return document;
    }

    public static boolean isInnerStorage(Uri uri) {
        String id = getDocumentId(uri);
        // A file Uri with no path compares as "null", so it is not inner storage.
        return null != id ? id.startsWith(PRIMARY_VOLUME) : String.valueOf(uri.getPath()).startsWith(getInnerStorageRoot());
    }

    public static boolean isChildOfRoot(Uri targetFolderUri, Uri rootUri) {
        String targetId = getDocumentId(targetFolderUri);
        String rootId = getDocumentId(rootUri);
        // The trailing "/" keeps "primary:Music2" from counting as under "primary:Music". A
        // whole-volume root such as "1234-5678:" already ends in its separator. A target equal to
        // the root counts as its child.
        return null != targetId && null != rootId && (targetId + "/").startsWith(rootId.endsWith(":") ? rootId : rootId + "/");
    }

    public static DocumentFile getDocumentFile(Context context, String path, Uri treeUri) {
        String treeId = getDocumentId(treeUri);
        if (null == treeId) return null;
        String treeFolder = treeId.substring(treeId.indexOf(':') + 1);
        String relativePath = getVolumePath(path);
        // With tree "primary:Music", a path ending "/Music/a.mp3" gives "Music/a.mp3", and
        // "/a.mp3" is looked up in the tree. A path outside the tree gives null.
        return treeFolder.isEmpty() || (relativePath + "/").startsWith(treeFolder + "/") ? findDocument(context, treeUri, relativePath.substring(treeFolder.length())) : null;
    }

    public static boolean copyChannelTransfer(File src, File dst) {
        if (null == dst) return false;
        try (FileChannel in = new FileInputStream(src).getChannel(); FileChannel out = new FileOutputStream(dst).getChannel()) {
            // transferTo may move fewer bytes than asked, so it repeats from the current offset
            // until the whole size is done.
            for (long done = 0, size = in.size(); done < size; ) {
                done += in.transferTo(done, size - done, out);
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "copyChannelTransfer " + src + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * A target on inner storage (no target root) is written as a plain file; any other goes
     * through the document tree of its granted root.
     */
    private static boolean transferFileTo(Uri targetFolderUri, Uri targetRootUri, File src, Context context, DeviceFileSystem dfs, IFileEditObserver feo) {
        if (null == targetRootUri) {
            File dst = new File(getPath(targetFolderUri), src.getName());
            // The observer picks another path. If that one exists too, nothing is copied, so an
            // existing file is never overwritten.
            if (dst.exists()) dst = new File(feo.onDuplicateNameConflict(dst.getAbsolutePath()));
            return !dst.exists() && copyChannelTransfer(src, dst);
        }
        String rootId = getDocumentId(targetRootUri);
        // The folder id minus the root id is its path inside the tree, e.g. "primary:Music/Rock"
        // under "primary:Music" gives "/Rock".
        DocumentFile folder = findDocument(context, targetRootUri, getDocumentId(targetFolderUri).substring(rootId.length()));
        String mimeType = dfs.getMIMEType(dfs.getFileExtension(src.getAbsolutePath()));
        DocumentFile dst = null == folder ? null : folder.createFile(mimeType, src.getName());
        if (null == dst) return false;
        try (InputStream in = new FileInputStream(src); OutputStream out = context.getContentResolver().openOutputStream(dst.getUri())) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException | NullPointerException e) {
            Log.w(TAG, "transferFileTo " + src + ": " + e.getMessage());
            // A failed write, including a null output stream, deletes the partial document so no
            // truncated copy is left.
            dst.delete();
        }
        return false;
    }

    public static boolean copyFileTo(Uri targetFolderUri, Uri targetRootUri, File src, Uri srcRootUri, Context context, DeviceFileSystem dfs, IFileEditObserver feo) {
        // Cancellation is checked once before starting. The error code tells a cancel apart from a
        // failed copy.
        boolean ok = !feo.isCancel() && transferFileTo(targetFolderUri, targetRootUri, src, context, dfs, feo);
        if (ok) {
            feo.onCopying(src.getAbsolutePath(), getPath(targetFolderUri), 100);
        } else {
            feo.onError(src.getAbsolutePath(), feo.isCancel() ? IFileEditObserver.FAIL_BY_CANCEL : IFileEditObserver.FAIL_TO_COPY);
        }
        return ok;
    }

    /**
     * Copies, then deletes the source: directly, or through its granted root on external storage.
     */
    public static boolean moveFileTo(Uri targetFolderUri, Uri targetRootUri, File src, Uri srcRootUri, Context context, DeviceFileSystem dfs, IFileEditObserver feo) {
        boolean ok = !feo.isCancel() && transferFileTo(targetFolderUri, targetRootUri, src, context, dfs, feo);
        // When a plain delete fails, the source is removed through its granted tree. If that fails
        // too, the copy at the target stays and a move error is reported.
        if (ok && !src.delete()) {
            DocumentFile document = null == srcRootUri ? null : getDocumentFile(context, src.getAbsolutePath(), srcRootUri);
            ok = null != document && document.delete();
        }
        if (ok) {
            feo.onMoving(src.getAbsolutePath(), 100);
        } else {
            feo.onError(src.getAbsolutePath(), feo.isCancel() ? IFileEditObserver.FAIL_BY_CANCEL : IFileEditObserver.FAIL_TO_MOVE);
        }
        return ok;
    }

    public static boolean renameFileTo(Context context, File file, Uri sourceRootUri, String newName, IFileEditObserver feo) {
        DocumentFile document = getDocumentFile(context, file.getAbsolutePath(), sourceRootUri);
        boolean ok = null != document && document.renameTo(newName);
        if (!ok) feo.onError(file.getAbsolutePath(), IFileEditObserver.FAIL_TO_MODIFY);
        return ok;
    }
}
