/*
 * Callback told about each file a scan finds and each file it excludes.
 */
package com.lornerex.solution.util;

import java.io.File;

public interface IFileScanObserver {
	void onFileFound(File fs);

	void onExcludedFile(File fs);
}
