/*
 * Maps file extensions to four media groups (audio, photo, video, document) and to MIME types. It
 * walks folder trees to collect matching files or qualifying folders, and it copies, moves,
 * renames and deletes files. Scans report each found or skipped entry to the scan observer. They
 * skip folders named in a fixed list and folders whose path contains a string added through
 * addExcludePath, so both should be set before a scan. Edit methods use java.io.File directly for
 * internal storage and otherwise hand the work to SAFUtil with a granted root Uri, reporting
 * progress and numeric error codes to the IFileEditObserver passed in.
 */
package com.lornerex.solution.android;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.lornerex.solution.util.IFileEditObserver;
import com.lornerex.solution.util.IFileScanObserver;
import com.lornerex.solution.util.IPlatformFileSystem;
import com.lornerex.solution.util.TextHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class DeviceFileSystem implements IPlatformFileSystem {
    /**
     * Log tag used by every log call in this class.
     */
    public final String TAG = DeviceFileSystem.class.getSimpleName();
    final String SLASH = "/";
    /**
     * Upper bound on how many times getNoNameConflictFile asks the edit observer for another name
     * before giving up.
     */
    final int MAX_TRY_RENAME = 10;
    private Context mContext;

    /**
     * No-op observer returned by getObserver when none was set, so the scan methods can call it
     * without null checks.
     */
    private IFileScanObserver DummyObserver = new IFileScanObserver() {
        @Override
        public void onFileFound(File foundFile) {

        }

        @Override
        public void onExcludedFile(File excludeFile) {

        }
    };
    private IFileScanObserver mScanObserver;

    /**
     * Takes effect for scans started afterwards; passing null falls back to the no-op observer.
     */
    public void setObserver(IFileScanObserver observer) {
        this.mScanObserver = observer;
    }

    private IFileScanObserver getObserver() {
        return mScanObserver != null ? mScanObserver : DummyObserver;
    }

    /**
     * Leaves mContext null.
     */
    public DeviceFileSystem() {
    }

    public DeviceFileSystem(Context context) {
        this.mContext = context;
    }

    @Override
    public String[] getFileRootDirectories() {
        // Three entries in this order; the data directory has no trailing slash while the other
        // two end with "/".
        String[] fileRoots = {getDataDirectory(), getInnerStorageRoot(), getExtSdCardRoot()};
        return fileRoots;
    }

    public String getInnerStorageRoot() {
        // The trailing slash matters to the startsWith checks in copyFiles, moveFiles and
        // renameFile: with a root of "/x/0/", a path such as "/x/01/a.mp3" is not counted as
        // internal.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + SLASH;
    }

    public String getDataDirectory() {
        return Environment.getDataDirectory().getAbsolutePath();
    }

    public String getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * Default external card root, used until setExternalStorageRoot supplies a non-empty value.
     */
    private final String EXT_STORAGE_ROOT = "/storage/extSdCard/";
    private String mExternalStorageRoot;

    public String getExtSdCardRoot() {
        // Also decides which paths deleteFileSetBySAF sends to the document-based delete.
        return TextHelper.isEmpty(mExternalStorageRoot) ? EXT_STORAGE_ROOT : mExternalStorageRoot;
    }

    public void setExternalStorageRoot(String root) {
        mExternalStorageRoot = root;
    }

    /**
     * All entries are lower case with a leading dot, which isExtensionMatchFilter relies on since
     * it lower-cases only its input.
     */
    private final static String[] AudioFileExtFilter = {".mp3", ".mid", ".aac", ".ogg", ".m4a"};
    private final static String[] PhotoFileExtFilter = {".png", ".bmp", ".gif", ".jpg", ".jpeg", ".webp"};
    private final static String[] VideoFileExtFilter = {".mp4", ".avi", ".3gp", ".mkv"};
    private final static String[] DocumentFileExtFilter = {".txt", ".csv", ".rtf", ".doc", ".docx", ".pdf", ".xls", ".ppt",
            ".pptx", ".apk"};

    /**
     * Static, so the merged list is built once and shared by every instance.
     */
    private static String[] SupportedFileExtFilter = null;

    @Override
    public String[] getSupportedFileExtension() {
        // Merged in the order audio, video, photo, document, giving 5 + 4 + 6 + 10 = 25 entries.
        if (null == SupportedFileExtFilter) {
            ArrayList<String> supportFileExt = new ArrayList<String>();

            for (String ext : getSupportedAudioExtension())
                supportFileExt.add(ext);
            for (String ext : getSupportedVideoExtension())
                supportFileExt.add(ext);
            for (String ext : getSupportedPhotoExtension())
                supportFileExt.add(ext);
            for (String ext : getSupportedDocumentExtension())
                supportFileExt.add(ext);
            SupportedFileExtFilter = supportFileExt.toArray(new String[0]);
        }
        // The cached array itself is returned, so writes into it by a caller would change later
        // results for every instance.
        return SupportedFileExtFilter;
    }

    /**
     * Consulted only for extensions that isDocument accepts; each row pairs an extension with its
     * MIME type.
     */
    private static final String[][] ExtensionMimeType = {
            {".txt", "text/*"},
            {".csv", "text/*"},
            {".rtf", "application/rtf"},
            {".doc", "application/msword"},
            {".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {".pdf", "application/pdf"},
            {".xls", "application/vnd.ms-excel"},
            {".ppt", "application/vnd.ms-powerpoint"},
            {".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {".apk", "application/*"}
    };

    @Override
    public String getMIMEType(String fileExt) {
        String mimeType;
        if (isAudio(fileExt)) mimeType = "audio/*";
        else if (isVideo(fileExt)) mimeType = "video/*";
        else if (isPhoto(fileExt)) mimeType = "image/*";
        else if (isDocument(fileExt)) {
            // Fallback used if the table has no row for this document extension.
            mimeType = "file/*";
            for (int i = 0; i < ExtensionMimeType.length; i++) {
                if (ExtensionMimeType[i][0].equals(fileExt)) {
                    return ExtensionMimeType[i][1];
                }
            }
        } else
            mimeType = "file/*";

        return mimeType;
    }

    public String getFileExtension(String filePath) {
        return getFileExtension_(filePath);
    }

    private String getFileExtension_(String filePath) {
        if (TextHelper.isAvailable(filePath)) {
            int len = filePath.length();
            // Minimum length 5 means a path shorter than five characters yields no extension.
            // Example: "a.mp3" has its last dot at index 1, giving ".mp3"; "a.mp" returns "".
            int lastDot = getLastSymbolPosition(filePath, '.', 5);
            if (lastDot >= 0) {
                // The result keeps the dot, matching the form of the extension filter arrays.
                return filePath.substring(lastDot, len);
            }
        }
        return "";
    }

    public String getFileParentPath(String filePath) {
        if (TextHelper.isAvailable(filePath)) {
            // Example: "/a/b.txt" has its last slash at index 2, so the result is "/a", without
            // the trailing slash; a path with no slash returns "".
            int lastSlash = getLastSymbolPosition(filePath, '/', 5);
            if (lastSlash >= 0) {
                return filePath.substring(0, lastSlash);
            }
        }
        return "";
    }

    /**
     * Scans backwards and returns the index of the last occurrence of symbol, or -1 when there is
     * none or str is shorter than minStrLen.
     */
    private int getLastSymbolPosition(String str, Character symbol, int minStrLen) {
        int symbolPos = -1;
        if (TextHelper.isAvailable(str) && minStrLen <= str.length()) {
            int len = str.length();
            for (int i = len - 1; i >= 0; i--) {
                Character ch = str.charAt(i);
                // Character.equals compares the boxed values, so this matches by character, not by
                // object identity.
                if (ch.equals(symbol)) {
                    symbolPos = i;
                    break;
                }
            }
        }

        return symbolPos;
    }

    @Override
    public String[] getSupportedAudioExtension() {
        return AudioFileExtFilter;
    }

    @Override
    public String[] getSupportedPhotoExtension() {
        return PhotoFileExtFilter;
    }

    @Override
    public String[] getSupportedVideoExtension() {
        return VideoFileExtFilter;
    }

    @Override
    public String[] getSupportedDocumentExtension() {
        return DocumentFileExtFilter;
    }

    @Override
    public ArrayList<String> collectFiles(String[] rootDirPath, HashMap<String, String> extMap) {
        // Results from each root are appended in rootDirPath order; a file reached from two
        // overlapping roots appears twice.
        ArrayList<String> fileList = new ArrayList<String>();
        for (String rootPath : rootDirPath) {
            fileList.addAll(collectFiles(rootPath, extMap));
        }
        return fileList;
    }

    @Override
    public boolean isFileExist(String path) {
        boolean result = false;
        // Empty paths, missing paths and directories all give false.
        if (TextHelper.isAvailable(path)) {
            File f = new File(path);
            if (f.exists() && f.isFile()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isFolderExist(String path) {
        boolean result = false;
        if (TextHelper.isAvailable(path)) {
            File f = new File(path);
            if (f.exists() && f.isDirectory()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Substrings matched against absolute folder paths during the file walks only; entries stay
     * for the life of this object.
     */
    private ArrayList<String> mExcludedPathSet = new ArrayList<>();

    @Override
    public void addExcludePath(String path) {
        // Exact duplicates are ignored, so adding the same path twice has no extra effect.
        if (mExcludedPathSet.indexOf(path) < 0) {
            mExcludedPathSet.add(path);
        }
    }

    /**
     * Others means none of the four groups; All accepts every path.
     */
    public enum FileType {All, Photo, Audio, Video, Document, Others}

    public ArrayList<String> getFileTypeFiltered(ArrayList<String> fileList, FileType type) {
        ArrayList<String> filteredList = new ArrayList<>();
        for (String filePath : fileList) {
            boolean isPick = isExtensionTypeMatch(filePath, type);

            if (isPick) {
                filteredList.add(filePath);
            }
        }
        return filteredList;
    }

    /**
     * Same as getFileTypeFiltered but takes File handles and returns their absolute paths.
     */
    public ArrayList<String> getFileExtensionFiltered(ArrayList<File> fileHandleList, FileType type) {
        ArrayList<String> filteredList = new ArrayList<>();
        for (File f : fileHandleList) {
            String filePath = f.getAbsolutePath();
            boolean isPick = isExtensionTypeMatch(filePath, type);

            if (isPick) {
                filteredList.add(filePath);
            }
        }
        return filteredList;
    }

    private boolean isExtensionTypeMatch(String filePath, FileType type) {
        // The extension keeps its dot, so it compares directly against the filter arrays.
        String ext = getFileExtension(filePath);
        boolean isMatch = false;
        if (FileType.Others == type) {
            // Others is handled before the switch, so the switch has no Others case and leaves
            // isMatch false for any value it does not list.
            isMatch = (!isAudio(ext) && !isPhoto(ext) && !isVideo(ext) && !isDocument(ext));
        } else {
            switch (type) {
                case All:
                    isMatch = true;
                    break;
                case Photo:
                    isMatch = isPhoto(ext);
                    break;
                case Audio:
                    isMatch = isAudio(ext);
                    break;
                case Video:
                    isMatch = isVideo(ext);
                    break;
                case Document:
                    isMatch = isDocument(ext);
                    break;
            }
        }
        return isMatch;
    }

    public long getModifiedTime(String path) {
        if (TextHelper.isAvailable(path)) {
            File f = new File(path);

            if (f.exists() && f.isFile()) {
                // Milliseconds since the epoch, as reported by File.lastModified.
                return f.lastModified();
            }
        }

        // Zero for a missing path, a directory or an empty path.
        return 0;
    }

    public ArrayList<String> collectFolders(String[] rootDirPath, int minSubs, boolean includeHidden) {
        ArrayList<String> folderList = new ArrayList<>();

        for (String rootPath : rootDirPath) {
            // Folders from each root are appended in rootDirPath order.
            folderList.addAll(collectFolders(rootPath, minSubs, includeHidden));
        }
        return folderList;
    }

    public boolean isAudio(String fileExt) {
        return isExtensionMatchFilter(fileExt, getSupportedAudioExtension());
    }

    public boolean isPhoto(String fileExt) {
        return isExtensionMatchFilter(fileExt, getSupportedPhotoExtension());
    }

    public boolean isVideo(String fileExt) {
        return isExtensionMatchFilter(fileExt, getSupportedVideoExtension());
    }

    public boolean isDocument(String fileExt) {
        return isExtensionMatchFilter(fileExt, getSupportedDocumentExtension());
    }

    /**
     * Lower-cases the input only, so ".MP3" matches ".mp3"; an empty extension never matches.
     */
    private boolean isExtensionMatchFilter(String fileExt, String[] fileExtFilter) {
        boolean result = false;
        if (!TextHelper.isEmpty(fileExt)) {
            fileExt = fileExt.toLowerCase();
            for (String ext : fileExtFilter) {
                if (fileExt.equals(ext)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }



    public ArrayList<String> copyFiles(Context context, String[] sourceFileSet, Uri targetFolderUri, Uri[] grantedRootUri, IFileEditObserver feo) {
        // An internal target needs no granted root. An external one needs a granted root that
        // contains it; otherwise the whole batch is skipped and an empty list is returned after
        // getExtTargetRoot reports the error.
        boolean isInnerTarget = SAFUtil.isInnerStorage(targetFolderUri);
        Uri targetRootUri = getExtTargetRoot(targetFolderUri, grantedRootUri, feo);
        if (null == targetRootUri && !isInnerTarget) {
            Log.d(TAG, "External Target without having root uri, abort");
            return new ArrayList<String>();
        }

        Uri innerRootUri = null;
        Uri extRootUri = null;
        // Null entries are skipped; if several granted roots fall in the same class, the last one
        // wins.
        for (Uri rootUri : grantedRootUri) {
            if (null != rootUri) {
                if (SAFUtil.isInnerStorage(rootUri)) {
                    innerRootUri = rootUri;
                } else {
                    extRootUri = rootUri;
                }
            }
        }

        ArrayList<String> copiedSet = new ArrayList<>();
        String innerStorageRoot = getInnerStorageRoot();
        for (String srcFile : sourceFileSet) {
            // The source class comes from its path prefix, not from a Uri; a source outside
            // internal storage gets the external root, which is null if none was granted.
            boolean isInner = srcFile.startsWith(innerStorageRoot);
            Uri srcRootUri = isInner ? innerRootUri : extRootUri;

            Log.i(TAG, " permission from Source root Uri:" + (null != srcRootUri ? srcRootUri.getPath() : "NULL"));
            // Each file is tried independently, so one failure does not stop the rest; only
            // successful paths are returned.
            boolean ok = SAFUtil.copyFileTo(targetFolderUri, targetRootUri, new File(srcFile), srcRootUri, context, this, feo);
            if (ok) {
                copiedSet.add(srcFile);
            }
        }
        return copiedSet;
    }

    public ArrayList<String> moveFiles(Context context, String[] sourceFileSet, Uri targetFolderUri, Uri[] grantedRootUri, IFileEditObserver feo) {
        // Same checks and root selection as copyFiles; only the per-file SAFUtil call differs.
        boolean isInnerTarget = SAFUtil.isInnerStorage(targetFolderUri);
        Uri targetRootUri = getExtTargetRoot(targetFolderUri, grantedRootUri, feo);
        if (null == targetRootUri && !isInnerTarget) {
            Log.d(TAG, "External Target without having root uri, abort");
            return new ArrayList<String>();
        }

        Uri innerRootUri = null;
        Uri extRootUri = null;
        for (Uri rootUri : grantedRootUri) {
            if (null != rootUri) {
                if (SAFUtil.isInnerStorage(rootUri)) {
                    innerRootUri = rootUri;
                } else {
                    extRootUri = rootUri;
                }
            }
        }

        ArrayList<String> movedSet = new ArrayList<>();
        String innerStorageRoot = getInnerStorageRoot();
        for (String srcFile : sourceFileSet) {
            boolean isInner = srcFile.startsWith(innerStorageRoot);
            Uri srcRootUri = isInner ? innerRootUri : extRootUri;

            Log.i(TAG, " permission from Source root Uri:" + (null != srcRootUri ? srcRootUri.getPath() : "NULL"));
            // A failed move leaves that source out of the result while later files are still
            // attempted.
            boolean ok = SAFUtil.moveFileTo(targetFolderUri, targetRootUri, new File(srcFile), srcRootUri, context, this, feo);
            if (ok) {
                movedSet.add(srcFile);
            }
        }
        return movedSet;
    }

    /**
     * folderPath must be non-empty, since its last character is read before anything else.
     */
    public ArrayList<String> moveInnerFiles(String[] sourceFileSet, String folderPath, IFileEditObserver feo) {
        ArrayList<String> movedSet = new ArrayList<>();
        // Make sure the folder path ends with a slash.
        if (!String.valueOf(folderPath.charAt(folderPath.length() - 1)).equals(SLASH))
            folderPath += SLASH;
        Log.d(TAG, "moveInnerFiles " + folderPath + " for " + sourceFileSet.length);

        for (String srcFilePath : sourceFileSet) {
            File oldFile = new File(srcFilePath);
            File newFile = getNoNameConflictFile(oldFile.getName(), folderPath, feo);
            // File.renameTo only moves within one filesystem, which is why this path is used for
            // internal storage only. No free name (null) fails the move.
            boolean ok = null != newFile && oldFile.renameTo(newFile);
            if (ok) {
                movedSet.add(srcFilePath);
                // Reported as complete at once, since a rename has no partial progress.
                feo.onMoving(srcFilePath, 100);
            } else {
                // Code -9 is sent for every failed move; -91 follows when no free name was found
                // or the chosen target already exists.
                feo.onError(srcFilePath, -9);
                if (null == newFile || newFile.exists())
                    feo.onError(srcFilePath, -91);
            }
        }

        return movedSet;
    }

    /**
     * Returns null without reporting anything for an internal target. For an external one it
     * returns the first granted root that contains the target, or reports code -10 and returns
     * null when none does.
     */
    private Uri getExtTargetRoot(Uri targetFolderUri, Uri[] grantedRootUri, IFileEditObserver feo) {
        boolean isInnerTarget = SAFUtil.isInnerStorage(targetFolderUri);
        Uri targetRootUri = null;

        if (!isInnerTarget) {
            // Order matters: with nested granted roots, the earlier one in the array is chosen.
            for (Uri rootUri : grantedRootUri) {
                if (SAFUtil.isChildOfRoot(targetFolderUri, rootUri)) {
                    targetRootUri = rootUri;
                    break;
                }
            }
            if (null == targetRootUri) {
                Log.w(TAG, "not found target root Uri, abort");
                feo.onError(targetFolderUri.getPath(), -10);
                return null;
            }
            Log.i(TAG, " permission to Target root Uri:" + targetRootUri.toString());
        }
        return targetRootUri;
    }

    public ArrayList<String> copyInnerFiles(String[] sourceFileSet, String folderPath, IFileEditObserver feo) {
        ArrayList<String> copiedSet = new ArrayList<>();
        // Make sure the folder path ends with a slash.
        if (!String.valueOf(folderPath.charAt(folderPath.length() - 1)).equals(SLASH))
            folderPath += SLASH;
        Log.d(TAG, "copyInnerFiles to " + folderPath + " for " + sourceFileSet.length);

        for (String srcFilePath : sourceFileSet) {
            File oldFile = new File(srcFilePath);
            // Same free-name search as moveInnerFiles, but the copy is attempted even when no free
            // name was found; any failure is reported as code -7.
            File newFile = getNoNameConflictFile(oldFile.getName(), folderPath, feo);
            boolean ok = SAFUtil.copyChannelTransfer(oldFile, newFile);
            if (ok) {
                copiedSet.add(srcFilePath);
                // Progress is reported once, at 100, after the whole file has been transferred.
                feo.onCopying(srcFilePath, folderPath, 100);
            } else {
                feo.onError(srcFilePath, -7);
            }
        }

        return copiedSet;
    }

    /**
     * Starts from the original name in targetFolder and, while the candidate exists, asks the
     * observer for a replacement full path, up to MAX_TRY_RENAME times. Example: if "a.jpg" exists
     * and the observer returns a free ".../a(1).jpg", that file is returned after one try. Returns
     * null when the tenth candidate still exists.
     */
    private File getNoNameConflictFile(String originalFileName, String targetFolder, IFileEditObserver feo) {
        String newPath = targetFolder + originalFileName;
        File newFile = new File(newPath);
        int tryCount = 0;
        while (tryCount < MAX_TRY_RENAME && newFile.exists()) {
            newPath = feo.onDuplicateNameConflict(newFile.getAbsolutePath());
            newFile = new File(newPath);
            tryCount++;
        }
        return newFile.exists() ? null : newFile;
    }

    public boolean renameFile(Context context, String filePath, String newName, Uri srcUri, Uri[] grantedRootUri, IFileEditObserver feo) {
        boolean renamed = false;

        // Above API level 19, external files are renamed through SAFUtil; at level 19 or below, or
        // for any file under the internal root, a plain File rename is used.
        boolean isSAF = (Build.VERSION.SDK_INT > 19);
        boolean isInner = filePath.startsWith(getInnerStorageRoot());

        if (isSAF && !isInner) {
            // srcUri must lie under one of the granted roots; otherwise getExtTargetRoot reports
            // -10 and this method adds -20.
            Uri sourceRootUri = getExtTargetRoot(srcUri, grantedRootUri, feo);
            if (null == sourceRootUri) {
                Log.w(TAG, "sourceRootUri is Null, abort");
                feo.onError(filePath, -20);
            } else
                renamed = SAFUtil.renameFileTo(context, new File(filePath), sourceRootUri, newName, feo);
        } else {
            renamed = renameInnerFileTo(filePath, newName, feo);
        }
        return renamed;
    }

    private boolean renameInnerFileTo(String srcFilePath, String newName, IFileEditObserver feo) {
        File oldFile = new File(srcFilePath);
        // The new name is placed in the same folder, so this renames in place and never moves the
        // file.
        String newFilePath = oldFile.getParent() + "/" + newName;

        Log.d(TAG, "renameInnerFile as " + newFilePath);
        File newFile = new File(newFilePath);
        boolean ok = oldFile.renameTo(newFile);
        if (!ok)
            feo.onError(srcFilePath, -5);
        return ok;
    }

    public ArrayList<String> deleteFiles(Context context, String[] filePathSet, Uri rootTreeUri) {
        // Same API level split as renameFile; at level 19 or below every path is deleted with
        // plain File calls.
        boolean isSAF = (Build.VERSION.SDK_INT > 19);

        return isSAF ? deleteFileSetBySAF(context, filePathSet, rootTreeUri) : deleteFileSet(context, filePathSet);
    }

    private ArrayList<String> deleteFileSet(Context context, String[] filePathSet) {
        ArrayList<String> deletedSet = new ArrayList<>();

        // A null or empty array gives an empty result; failed paths are only logged.
        if (null != filePathSet && filePathSet.length > 0) {
            for (String path : filePathSet) {
                boolean ok = deleteFile(context, path);
                if (ok) {
                    deletedSet.add(path);
                } else {
                    Log.w(TAG, path + ", Delete Fail");
                }
            }
        }

        return deletedSet;
    }

    /**
     * Only regular files are deleted; directories, missing paths and empty paths return false.
     */
    private boolean deleteFile(Context context, String path) {
        boolean ok = false;
        if (!TextHelper.isAvailable(path)) return ok;

        File f = new File(path);
        if (f.exists() && f.isFile()) {
            ok = f.delete();
            if (!ok) {
                try {
                    // Retries through the canonical path, which resolves relative parts and
                    // symbolic links; an IOException while resolving leaves ok false.
                    ok = f.getCanonicalFile().delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!ok && context.getFilesDir().getAbsolutePath().equals(f.getAbsoluteFile().getParent())) {
                // Last resort: this deletes by name only, so it is only tried for a file in the
                // app's private files folder.
                ok = context.deleteFile(f.getName());
            }
        }

        return ok;
    }

    private ArrayList<String> deleteFileSetBySAF(Context context, String[] filePathSet, Uri rootTreeUri) {
        ArrayList<String> deletedFile = new ArrayList<>();
        String extSdCardRoot = getExtSdCardRoot();
        boolean ok;
        for (String filePath : filePathSet) {
            // The test here is contains, while deleteFileSAF requires the path to start with the
            // card root, so a path that holds the root only in its middle returns false.
            // filePathSet must not be null on this path.
            if (filePath.contains(extSdCardRoot))
                ok = deleteFileSAF(context, filePath, rootTreeUri);
            else
                ok = deleteFile (context, filePath);

            if (ok) {
                deletedFile.add(filePath);
            }
        }

        return deletedFile;
    }

    private boolean deleteFileSAF(Context context, String path, Uri treeUri) {
        boolean ok = false;
        // Anything not under the card root is left untouched and reported as false.
        boolean isExtSdCard = path.startsWith(getExtSdCardRoot());
        if (isExtSdCard) {
            // Resolves the path against treeUri; a missing document gives false rather than an
            // error.
            DocumentFile docFile = SAFUtil.getDocumentFile(context, path, treeUri);
            if (!(null == docFile || !docFile.exists())) {
                // The name is read before the delete because it is needed only for the log line.
                String name = docFile.getName();
                ok = docFile.delete();

                Log.d(TAG, name + " deleted " + ok);
            }
        }

        return ok;
    }

    protected ArrayList<String> collectFolders(String rootPath, int minSubs, boolean includeHidden) {
        ArrayList<String> fileList = new ArrayList<String>();
        File f = new File(rootPath);
        // A visible root is always walked; a hidden root only passes here when includeHidden is
        // true, and the walk below still skips folders whose name starts with ".".
        if (f.isDirectory() && (includeHidden || !f.isHidden())) {
            createDFSFolderList(f, fileList, minSubs);
        }

        return fileList;
    }

    /**
     * Pre-order walk: a folder is added before its sub folders. It skips entries that are not
     * folders, folders named in ExcludeFolders and names starting with "."; strings from
     * addExcludePath are not checked here.
     */
    protected void createDFSFolderList(File dir, ArrayList<String> collection, int minSubs) {
        Log.v(TAG, "createDFS Folder List() " + dir.getPath());

        if (!dir.isDirectory() || isFolderExcluded(dir.getName()) || isPrefixEqual(dir.getName(), ".")) {
            Log.w(TAG, "[" + dir.getName() + "] folder is excluded!");
            return;
        }

        File[] subs = dir.listFiles();
        boolean hasSubs = (null != subs && subs.length > 0 );
        // Counts files and folders alike. Example: with minSubs 3, a folder holding two files and
        // one sub folder has three entries and is added; an empty folder is never added, even with
        // minSubs 0.
        boolean includeFlag = !(!hasSubs || minSubs > subs.length);

        if (hasSubs && includeFlag) {
            collection.add(dir.getAbsolutePath());
        }

        // Sub folders are walked even when this folder was too small to be added.
        if (hasSubs) {
            for (File f : subs) {
                if (f.isDirectory()) {
                    createDFSFolderList(f, collection, minSubs);
                }
            }
        }
    }

    /**
     * A root that is not a folder, or does not exist, yields an empty list with no observer calls.
     */
    protected ArrayList<String> collectFiles(String rootFolderPath, HashMap<String, String> extMap) {
        ArrayList<String> fileList = new ArrayList<>();
        File f = new File(rootFolderPath);
        if (f.isDirectory())
            createDFSFilesList(f, fileList, extMap);

        return fileList;
    }

    /**
     * Collects, depth first, the full paths of files whose extension matches the filter.
     * Files of a folder are added after those of its sub folders.
     */
    protected void createDFSFilesList(File dir, ArrayList<String> collection, HashMap<String, String> extMap) {
        // A folder is excluded when any string from addExcludePath appears in its absolute path or
        // its own name is in ExcludeFolders; unlike the folder walk, hidden names are not skipped.
        boolean isFolderExcluded = dir.isDirectory() && (isPathExcluded(dir.getAbsolutePath()) || isFolderExcluded(dir.getName()));
        Log.d(TAG, "createDFSFilesList() " + dir.getPath());

        if (isFolderExcluded) {
            Log.w(TAG, "[" + dir.getName() + "] folder is excluded!");
            getObserver().onExcludedFile(dir);
            return;
        }

        // listFiles gives null when the folder cannot be listed; the folder is then skipped
        // without an observer call.
        File[] subs = dir.listFiles();

        if (null == subs) {
            Log.w(TAG, "listFiles empty");
            return;
        }

        // Any filter value containing "*" turns matching off for this folder, so every file is
        // collected.
        boolean isWildCard = isContainsExpression(extMap, ".*") || isContainsExpression(extMap, "*");
        ArrayList<File> filesList = new ArrayList<>();
        for (File f : subs) {
            if (f.isFile()) {
                // Tries the last four and last five characters as keys, covering extensions such
                // as ".mp3" and ".jpeg". Example: "/x/song.MP3" gives ".mp3" for length four, a
                // match if extMap has that key.
                if (isWildCard
                        || isSuffixContainsTokens(f.getAbsolutePath(), 4, extMap, true)
                        || isSuffixContainsTokens(f.getAbsolutePath(), 5, extMap, true)) {
                    filesList.add(f);
                } else {
                    // Rejected files are reported at once, while accepted ones are reported only
                    // after all sub folders.
                    getObserver().onExcludedFile(f);
                }
            }
        }

        for (File f : subs) {
            if (f.isDirectory())
                createDFSFilesList(f, collection, extMap);
        }

        // Adding after the recursion puts deeper files first, both in the collection and in the
        // onFileFound calls.
        for (File f : filesList) {
            collection.add(f.getAbsolutePath());
            getObserver().onFileFound(f);
        }
    }


    /**
     * Collects the full paths of files whose extension matches the filter.
     * Files of a folder are added before its sub folders are visited.
     */
    protected void createBFSFilesList(File dir, ArrayList<String> collection, HashMap<String, String> extMap) {
        boolean isFolderExcluded = dir.isDirectory() && (isPathExcluded(dir.getAbsolutePath()) || isFolderExcluded(dir.getName()));
        Log.d(TAG, "createBFSFilesList() " + dir.getPath());

        if (isFolderExcluded) {
            Log.w(TAG, "[" + dir.getName() + "] folder is excluded!");
            getObserver().onExcludedFile(dir);
            return;
        }

        File[] files = dir.listFiles();
        if (null == files) return;

        // Same match rules as the depth-first walk.
        boolean isWildCard = isContainsExpression(extMap, ".*") || isContainsExpression(extMap, "*");
        ArrayList<File> folderList = new ArrayList<>();
        for (File f : files) {
            if (f.isDirectory()) {
                folderList.add(f);
                continue;
            }

            if (f.isFile()) {
                if (isWildCard
                        || isSuffixContainsTokens(f.getAbsolutePath(), 4, extMap, true)
                        || isSuffixContainsTokens(f.getAbsolutePath(), 5, extMap, true)) {
                    // Added and reported as found immediately, so a folder's own files precede
                    // those of its sub folders.
                    collection.add(f.getAbsolutePath());
                    getObserver().onFileFound(f);
                } else {
                    getObserver().onExcludedFile(f);
                }
            }
        }

        // Sub folders are visited after all of this folder's files, in listFiles order, each fully
        // before the next.
        for (File folder : folderList) {
            createBFSFilesList(folder, collection, extMap);
        }
    }

    /**
     * Looks up the lower-cased suffix among the keys of tokenMap; a key mapped to null counts as
     * absent. Strings shorter than suffixLen never match.
     */
    private boolean isSuffixContainsTokens(String str, int suffixLen, HashMap<String, String> tokenMap, boolean inLowerCase) {
        boolean result = false;
        if (str.length() >= suffixLen) {
            int start = str.length() - suffixLen, end = str.length();
            String token = str.substring(start, end);
            token = inLowerCase ? token.toLowerCase() : token;
            if (null != tokenMap.get(token)) result = true;
        }
        return result;
    }

    /**
     * Checks the values, not the keys, of tokenMap, so every value must be non-null. Because
     * contains covers equals, a value such as "*.txt" also counts.
     */
    private boolean isContainsExpression(HashMap<String, String> tokenMap, String exp) {
        boolean result = false;
        for (String key : tokenMap.keySet()) {
            String token = tokenMap.get(key);
            if (token.equals(exp) || token.contains(exp)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Matched by exact, case-sensitive folder name in both walks.
     */
    private final static String[] ExcludeFolders = {
            ".thumbnails", "Android", "system", ".aux", ".tbs"
    };

    private boolean isFolderExcluded(String folderName) {
        boolean result = false;
        for (String name : ExcludeFolders) {
            if (folderName.equals(name)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Substring match, so an entry "/x/cache" also excludes "/x/cache2".
     */
    private boolean isPathExcluded(String path) {
        boolean result = false;
        for (String excluded : mExcludedPathSet) {
            if (path.contains(excluded)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * True only when str starts with token; an empty token always matches.
     */
    private boolean isPrefixEqual(String str, String token) {
        return str.indexOf(token) == 0;
    }

    /**
     * Uses the first occurrence of each tail, so it is true only when that first occurrence ends
     * the string. Example: "song.mp3" with ".mp3" finds index 4, and 8 - 4 = 4, so the result is
     * true.
     */
    private boolean isSuffixContainsTail(String str, String[] tailSet) {
        boolean result = false;
        for (String tail : tailSet) {
            int index = str.indexOf(tail);
            if (str.length() - tail.length() == index) {
                result = true;
                break;
            }
        }
        return result;
    }

}
