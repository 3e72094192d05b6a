/*
 * Wraps either a JSON object or a JSON array and turns the object into Android ContentValues for a
 * database write. Either constructor fills one source; call setColumnKeys before getContentValues,
 * since that method copies only the listed keys. An adapter built with only an array yields an
 * empty ContentValues and exposes the array through getDataArray and getDataArraySize.
 */
package mk.app.service.data;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentValuesAdapter implements BaseDataAdapter {

	private final String TAG = ContentValuesAdapter.class.getSimpleName();
	protected String[] mColumnKeys;
	protected JSONObject mJsonData;
	protected JSONArray mJsonArray;

	public ContentValuesAdapter(JSONArray jsonDataArray){
		mJsonArray = jsonDataArray;
	}

	public ContentValuesAdapter(JSONObject jsonData) {
		mJsonData = jsonData;
	}

	@Override
	public boolean isDataValid() {
		return mJsonData != null || mJsonArray != null;
	}

	public int getDataArraySize(){
		int size = 0;
		if(mJsonArray != null){
			size = mJsonArray.length();
		}
		return size;
	}

	public JSONArray getDataArray(){
		return mJsonArray;
	}

	@Override
	public int getDataCount() {
		// Returns -1 when neither source was given, so callers can tell "no data" apart from an
		// empty object or array, which give 0.
		if (!isDataValid()) {
			return -1;
		} else {
			// Counts the object's keys, or the entries of an adapter built with only an array.
			return mJsonData != null ? mJsonData.length() : mJsonArray.length();
		}
	}

	public void setJsonData(JSONObject jsonData) {
		mJsonData = null;
		mJsonData = jsonData;
	}

	/**
	 * @param Keys The join column names array.
	 */
	public void setColumnKeys(String[] Keys) {
		mColumnKeys = Keys;
	}

	/**
	 * Each listed key is read with getString, so numbers and booleans are stored as their text. A
	 * key missing from the object throws JSONException, which is printed, and that column is left
	 * out while the rest are still copied.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		if (mJsonData != null && mColumnKeys != null) {
			for (int i = 0; i < mColumnKeys.length; i++) {
				try {
					cv.put(mColumnKeys[i], mJsonData.getString(mColumnKeys[i]));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return cv;
	}
}
