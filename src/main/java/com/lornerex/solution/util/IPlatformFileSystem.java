/*
 * Abstracts the platform file system: existence checks, collecting files by extension while
 * skipping a map of rejected extensions, MIME lookup, excluded paths, root directories, and
 * supported extensions per media kind.
 */
package com.lornerex.solution.util;

import java.util.ArrayList;
import java.util.HashMap;

public interface IPlatformFileSystem {

	boolean isFileExist(String name);

	boolean isFolderExist(String name);

	ArrayList<String> collectFiles(String[] extSet,
			HashMap<String, String> rejectExtSet);

	String getMIMEType(String filePath);

	void addExcludePath(String name);

	String[] getFileRootDirectories();

	// File extension
	String[] getSupportedFileExtension();

	String[] getSupportedDocumentExtension();

	String[] getSupportedAudioExtension();

	String[] getSupportedVideoExtension();

	String[] getSupportedPhotoExtension();
}
