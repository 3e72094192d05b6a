/*
 * Callback for file move, copy and delete work: gets progress percentages and negative error
 * codes, is polled for cancellation, and returns a name on a duplicate name conflict.
 */
package com.lornerex.solution.util;

public interface IFileEditObserver {
	int FAIL_BY_CANCEL = -1;
	int FAIL_INCORRECT_PARAMTER = -20;
	int FAIL_PERMISSION = -10;
	int FAIL_TO_MODIFY = -5;
	int FAIL_TO_COPY = -7;
	int FAIL_TO_MOVE = -9;
	int FAIL_TRY_RENAME = -91;

	void onMoving(String fileName, int percent);

	void onCopying(String fileName, String destFolder, int percent);

	void onDeleting(String fileName, int percent);

	void onError(String fileName, int error);

	boolean isCancel();

	String onDuplicateNameConflict(String fileName);
}
