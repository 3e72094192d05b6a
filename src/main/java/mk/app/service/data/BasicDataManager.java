package mk.app.service.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BasicDataManager {
	private final static String TAG = BasicDataManager.class.getSimpleName();
	public static final int SORT_BY_TIME = 0;
	public static final int SORT_BY_TITLE = 1;
	public static final int SORT_BY_TRACK = 2;
	protected final int MAX_REC_DEFAULT = 50;  //max. query set size
	protected Context mAppContext = null;
	private String mDatabaseFileName;
	protected static final String SPACE = " ";
	public static final String ORDER_ASC = " ASC ", ORDER_DESC = " DESC ";
	protected static final String DOT = ".";
	protected static final String COMMA=",";
	public static final String COLUMN_GROUP_BY_COUNTS = "COUNT";
	public BasicDataManager(){
		Log.i(TAG, "Create New Instance");
	}
	public void initialize(Context cnt){
		mAppContext = cnt;
	}
	protected void setDatabaseFile(String dbfilename){
		mDatabaseFileName = dbfilename;
	}
	
	/**
	 * Shared cleanup for every database call. An open transaction is ended before closing, so a
	 * transaction never marked successful is rolled back. If another thread holds the lock the
	 * handle is left open and only a warning is logged.
	 */
	protected void dbFinalHandling(SQLiteDatabase db){
		if(db != null && db.isOpen()){
			if(!db.isDbLockedByOtherThreads()){
				if(db.inTransaction()){
					db.endTransaction();
				}
				db.close();
			}else Log.w(TAG, "DB locked by other threads");
		}
	}
	
	/**
	 * Delete all table records.
	 * 
	 * @param TableName
	 */
	protected void cleanTable(String TableName){
		SQLiteDatabase db = null;
		try {
			db = mAppContext.openOrCreateDatabase(mDatabaseFileName, Context.MODE_PRIVATE, null);
			db.beginTransaction();
			long rowCount = db.delete(TableName, null, null); // Only return the count of rows deleted if "whereClause" is not null or none
			db.setTransactionSuccessful();
			Log.d(TAG, " delete "+ TableName +" for records:"+rowCount);
		}catch (SQLException e) {
			Log.e(TAG, TableName+" delete error!");
		}finally{
			dbFinalHandling(db);
		}
	}
	
	/**
	 * Specify a WHERE condition to delete rows
	 * 
	 * @param TableName the table to delete
	 * @param SQLwhere the WHERE clause
	 * @return the count of deleted rows
	 */
	protected int deleteDataByCondition(String TableName, String SQLwhere){
		SQLiteDatabase db = null;
		int rowCount = 0;
		try {
			db = mAppContext.openOrCreateDatabase(mDatabaseFileName, Context.MODE_PRIVATE, null);
			db.beginTransaction();
			rowCount = db.delete(TableName, SQLwhere, null); // Only return the count of rows deleted if "whereClause" is not null or none
			db.setTransactionSuccessful();
			Log.d(TAG, " delete "+ TableName +" for records:"+rowCount);
		}catch (SQLException e) {
			Log.e(TAG, TableName+" delete error!");
		}finally{
			dbFinalHandling(db);
		}
		return rowCount;
	}
	
	/**
	 * Insert value into the database.
	 * 
	 * @param TableName
	 * @param values
	 * @return row ID (the newly inserted row now has the unique ID - long type)
	 */
	protected  long insertData(String TableName, ContentValues values){
		long new_row_id = -1;
		if(values==null){
			Log.w(TAG, "insert values is NULL, return");
			return new_row_id;
		}
		Log.v(TAG, "insert data:"+values.toString());
		String tablename = TableName;
		
		SQLiteDatabase db = null;
		
		try {			
			db = mAppContext.openOrCreateDatabase(mDatabaseFileName, Context.MODE_PRIVATE, null);
			db.beginTransaction();
			// insertOrThrow raises SQLException instead of returning -1, so the failure reaches
			// the catch and the transaction is rolled back.
			new_row_id = db.insertOrThrow(tablename, null, values);
			db.setTransactionSuccessful();

		}catch (SQLException e) {
			Log.e(TAG, tablename+" rec existed");
		}finally{
			dbFinalHandling(db);
		}
		
	return new_row_id;
	}
	 
	/**
	 * 
	 * Update some columns for an existed row by the given ID.
	 * <p>
	 * Instead of expecting all columns need update, only the changed columns are updated.
	 * 
	 * @param TableName
	 * @param givenIDname the primary ID column name
	 * @param givenID the unique ID 
	 * @param values ContentValues which used to map columns & value
	 * @return the number of rows affected
	 */
	protected  long updateDataByID(String TableName, String givenIDname, String givenID, ContentValues values){
		
		long affectedRows = -1;
		SQLiteDatabase db = null;
		
		String SQLwhere = givenIDname + " = ?";
		Log.d(TAG, "Update item for:"+givenIDname + " = " + givenID);
		
		try{
			db = mAppContext.openOrCreateDatabase(mDatabaseFileName, Context.MODE_PRIVATE, null);
			affectedRows = db.update(TableName, values, SQLwhere, new String[]{ givenID });
		
		}
		catch(Exception  e){
			Log.d(TAG, "+rec update error,"+e.getMessage());
		}
		finally{
			dbFinalHandling(db);
		}
			
	return affectedRows;
	}

	/**
	 * Customize sql update statement 
	 * 
	 * @param SQL SQL statement
	 * @return true if update operation is successful, otherwise false
	 */
	protected boolean updateDataByCondition(String SQL){
		boolean result = false;
		SQLiteDatabase db = null;	
		Log.d(TAG, "Update data for:"+SQL);
		try{
			db = mAppContext.openOrCreateDatabase(mDatabaseFileName, Context.MODE_PRIVATE, null);
			db.beginTransaction();
			db.execSQL(SQL);
			result = true;
			db.setTransactionSuccessful();
		}
		catch(Exception  e){
			e.printStackTrace();
			Log.e(TAG, "customized update error,"+e.getMessage());
		}
		finally{
			dbFinalHandling(db);
		}
			
	return result;
	}
	
	/**
	 * Find & Get the row by the given ID
	 * <p>
	 * <STRONG> All values are extracted as String type. </STRONG>
	 * 
	 * @param TableName
	 * @param ID_NAME the primary ID column name
	 * @param uniqueID the unique ID
	 * @param SelectedColumns  selected specific fields (ex. columns)
	 * @return an array of ContentValues type
	 */
	protected ContentValues[] queryDataById(String TableName, String ID_NAME, String uniqueID, String[] SelectedColumns){
	
		SQLiteDatabase db = null;
		ContentValues[] value = null;
		
		String SQLwhere = ID_NAME + "=?";
		
		try{
			// The cursor is read completely and closed before the finally block closes the
			// database, because closing the database first would make the cursor unusable.
			db = mAppContext.openOrCreateDatabase(mDatabaseFileName, Context.MODE_PRIVATE, null);
			Cursor cur = db.query(TableName, null,SQLwhere, new String[]{ uniqueID }, null, null, null);
			// no record found
			if(cur==null || !cur.moveToFirst()){
				if(cur!=null) cur.close();
				db.close();
				return null;
			}

			value = new ContentValues[cur.getCount()];
			//query value 
			for (int recN = 0; value.length>recN ; recN++){
				value[recN] = new ContentValues();
				//query each field
				for (int c = 0; SelectedColumns.length>c; c++){
					value[recN].put(SelectedColumns[c], cur.getString(cur.getColumnIndex(SelectedColumns[c])));
				}
				cur.moveToNext();
			}	
			cur.close();
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(db!=null && !db.isDbLockedByOtherThreads()){
				db.close();
			}
			
		}
		return value;
	}
	
	/**
	 * query multiple rows and specified columns.
	 * 
	 * @param TableName
	 * @param SQL SQL statement to select multiple rows.
	 * @param OrderBy order by columns
	 * @param SelectedColumns selected columns
	 * @param RecordMax maximum of return rows
	 * @return ContentValues[] a set of data records
	 */
	protected ContentValues[] queryDataSet(String TableName, String SQL, String OrderBy, String[] SelectedColumns, int RecordMax){

		SQLiteDatabase db = null;
		ContentValues[] value = null;
		
		//SQL statement
		String SQLwhere = SQL;
		
		try {
			
		db = mAppContext.openOrCreateDatabase(mDatabaseFileName, Context.MODE_PRIVATE, null);
		Cursor cur = db.query(TableName, null,SQLwhere, null, null, null, OrderBy);
		// no record found
		if(cur==null || !cur.moveToFirst()){
			if(cur!=null) cur.close();
			db.close();
			Log.w(TAG, "Queried data set doesn't existed");
			return null;
		}
		Log.v(TAG, " data record count:" + cur.getCount());
		// Rows beyond the cap are still fetched by the query and simply not copied.
		int len = (cur.getCount()<RecordMax) ? cur.getCount() : RecordMax;
		value = new ContentValues[len];
		//query value 
		for (int recN = 0; recN < len; recN++){
			value[recN] = new ContentValues();
			//query each field
			for (int c = 0; c < SelectedColumns.length; c++){
				value[recN].put(SelectedColumns[c], cur.getString(cur.getColumnIndex(SelectedColumns[c])));
			}
			cur.moveToNext();
		}	
		cur.close();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{			
			dbFinalHandling(db);				
		}
		return value;
	}
	/**
	 * insert or update data 
	 * 
	 * @param TableName
	 * @param values
	 * @return the row ID of the newly inserted row, or -1 on error
	 */
	protected long replaceDataValues(String TableName, ContentValues values){
		SQLiteDatabase db = null;
		long rowId = -1;
		if(TableName == null || values == null) return rowId;
		Log.d(TAG, TableName+" replace for:" +values.toString());
		try {
			db = mAppContext.openOrCreateDatabase(mDatabaseFileName, Context.MODE_PRIVATE, null);
			rowId = db.replace(TableName, null, values);
		}catch (Exception e) {
			Log.d(TAG, "replace error, "+e.getMessage());
		}finally{
			dbFinalHandling(db);
		}
		return rowId;
	}
	
	
	/**
	 * A cursor handed out keeps its database open until the cursor is closed, so rows past its
	 * first window can still be read; without one, the database closes now.
	 */
	private Cursor handOutCursor(Cursor cursor, final SQLiteDatabase db) {
		if(cursor == null || cursor.isClosed()) {
			dbFinalHandling(db);
			return cursor;
		}
		return new CursorWrapper(cursor) {
			@Override
			public void close() {
				super.close();
				dbFinalHandling(db);
			}
		};
	}
	
	/**
	 * fetch a whole table and given order, and return the query in cursor
	 * 
	 * @param TABLE_NAME
	 * @param SQL
	 * @return the cursor positioned on the first row, or null if no record found
	 */
	protected Cursor fetchReadOnlyDataCursor(String TABLE_NAME, String SQL, String OrderBy){
		
		Cursor ItemCur = null, EmptyCur = null;
		SQLiteDatabase db = null;
		String SQLwhere;
		
		if(SQL==null) SQLwhere = "";
		else SQLwhere = SQL;
		
		Log.d(TAG, " fetchReadOnlyDataCursor() SQL:"+SQLwhere);
		
		// open database
		try{
			if(mAppContext == null){
				Log.e(TAG, "appContext is NULL");
				return EmptyCur;
				}
			db = mAppContext.openOrCreateDatabase(mDatabaseFileName, Context.MODE_PRIVATE, null);

			ItemCur = db.query(TABLE_NAME, null,SQLwhere, null, null, null, OrderBy);
			// no record found
			if(ItemCur==null){
				return EmptyCur;
			}
			else if(!ItemCur.moveToFirst()){
				ItemCur.close();
				return EmptyCur;
			}			
		}
		catch(Exception  e){
			e.printStackTrace();
		}
		finally{
			ItemCur = handOutCursor(ItemCur, db);
		}
	return ItemCur;
	}
	
	/**
	 * fetch data with any specific sql and order by.
	 * 
	 * @param Sql
	 * @param OrderBy if OrderBy is null, this SQL command don't use the ORDER BY command.
	 * @return the cursor offers traversal of the result set
	 */
	protected Cursor fetchDataCursorBySQL(String Sql, String OrderBy){
		
		Cursor ItemCur = null, EmptyCur = null;
		SQLiteDatabase db = null;
		String SQLWhere ,SQLOrderBy;
		
		if(Sql==null) SQLWhere = "";
		else SQLWhere = Sql;
		
		if(OrderBy == null) SQLOrderBy = "";
		else SQLOrderBy = " ORDER BY " + OrderBy;
		
		Log.d(TAG, " fetchDataCursorBySQL() SQL: "+SQLWhere);
		// open database
		try{
			if(mAppContext == null){
				Log.e(TAG, "appContext is NULL");
				return EmptyCur;
			}
			db = mAppContext.openOrCreateDatabase(mDatabaseFileName, Context.MODE_PRIVATE, null);

			// The text runs as given with no bound arguments, so every value must already be
			// written and quoted in it.
			ItemCur = db.rawQuery(SQLWhere + SQLOrderBy, null);
			
			// no record found
			if(ItemCur==null){
				return EmptyCur;
			}
			else if(!ItemCur.moveToFirst()){
				ItemCur.close();
				return EmptyCur;
			}			
		}
		catch(Exception  e){
			e.printStackTrace();
		}
		finally{
			ItemCur = handOutCursor(ItemCur, db);
		}
	return ItemCur;
	}
	
	/**
	 * Get left joined data cursor of table pairs with constructing SQL 
	 * 
	 * @param leftTable left table name 
	 * @param rightTable right table name
	 * @param leftMatchColumn column used to be left-matched 
	 * @param rightMatchColumn column used to be right-matched
	 * @param leftSelect left table columns which put in select statement
	 * @param rightSelect right table columns which put in select statement
	 * @param sqlWhere sql where section
	 * @param sqlOrderBy sql order by section
	 * @return Cursor 
	 */
	protected  Cursor getLeftJoinedDataCursor(
			String leftTable,
			String rightTable,
			String leftMatchColumn, 
			String rightMatchColumn, 
			String[] leftSelect,
			String[] rightSelect,
			String sqlWhere,
			String sqlOrderBy){
		
		String Sql1, Sql2, Sql3, Sql4, Sql5, Sql6;
		//Construct SQL
		String leftSelectColumns = "";
		int length = leftSelect.length;
		// Joins the names as "table.col, table.col" with no trailing separator. leftSelect and
		// rightSelect must each hold at least one name, because a comma is always placed between
		// the two lists.
		for(int i = 0; i<leftSelect.length; i++){
			leftSelectColumns += leftTable + DOT + leftSelect[i] + ((length>1 && i < length-1)?COMMA+SPACE:"");
		}
		String rightSelectColumns = "";
		length = rightSelect.length;
		for(int i = 0; i<rightSelect.length; i++){
			rightSelectColumns +=  rightTable + DOT + rightSelect[i]+ ((length>1 && i < length-1)?COMMA+SPACE:"");
		}
		Sql1 = "SELECT ";
		Sql1 += leftSelectColumns + COMMA +SPACE+rightSelectColumns;
		Sql2 = " FROM " + leftTable + " LEFT JOIN " + rightTable;
		Sql3 = " ON "+leftTable+DOT+leftMatchColumn;
		Sql4 = " = "+rightTable + DOT + rightMatchColumn;
		// A null sqlWhere drops the WHERE section; sqlOrderBy is passed on unchanged, so null
		// means no ordering.
		Sql5 = (sqlWhere!=null)?" WHERE "+sqlWhere:"";
		Sql6 = sqlOrderBy; 
		
		String SQL = Sql1 + Sql2 + Sql3 + Sql4 + Sql5;
		String OrderBy = Sql6;
		
		return fetchDataCursorBySQL(SQL, OrderBy);
	}
	
	/**
	 * Get joined table data cursor of table pairs with constructing SQL 
	 * 
	 * @param leftTable left table name 
	 * @param rightTable right table name
	 * @param leftMatchColumn column used to be left-matched 
	 * @param rightMatchColumn column used to be right-matched
	 * @param leftSelect left table columns which put in select statement
	 * @param rightSelect right table columns which put in select statement
	 * @param sqlWhere sql where section
	 * @param sqlOrderBy sql order by section
	 * @return Cursor 
	 */
	protected Cursor getJoinedDataCursor(
			String leftTable,
			String rightTable,
			String leftMatchColumn, 
			String rightMatchColumn, 
			String[] leftSelect,
			String[] rightSelect,
			String sqlWhere,
			String sqlOrderBy){
		
		String Sql1, Sql2, Sql3, Sql4, Sql5, Sql6;
		//Construct SQL
		String leftSelectColumns = "";
		int length = leftSelect.length;
		for(int i = 0; i<leftSelect.length; i++){
			leftSelectColumns += leftTable + DOT + leftSelect[i] + ((length>1 && i < length-1)?COMMA+SPACE:"");
		}
		String rightSelectColumns = "";
		length = rightSelect.length;
		for(int i = 0; i<rightSelect.length; i++){
			rightSelectColumns +=  rightTable + DOT + rightSelect[i]+ ((length>1 && i < length-1)?COMMA+SPACE:"");
		}
		Sql1 = "SELECT ";
		Sql1 += leftSelectColumns + COMMA +SPACE+rightSelectColumns;
		Sql2 = " FROM " + leftTable + " INNER JOIN " + rightTable;
		Sql3 = " ON "+leftTable+DOT+leftMatchColumn;
		Sql4 = " = "+rightTable + DOT + rightMatchColumn;
		Sql5 = (sqlWhere!=null)?" WHERE "+sqlWhere:"";
		Sql6 = sqlOrderBy; 
		
		String SQL = Sql1 + Sql2 + Sql3 + Sql4 + Sql5;
		String OrderBy = Sql6;
		
		return fetchDataCursorBySQL(SQL, OrderBy);
	}
	
	/**
	 * Get joined table data Cursor object of giving three joined tables.
	 * 
	 * @param leftTable
	 * @param middleTable
	 * @param rightTable
	 * @param leftMatchColumn
	 * @param middleMatchColumn
	 * @param rightMatchColumn
	 * @param leftSelect
	 * @param middleSelect
	 * @param rightSelect
	 * @param sqlWhere
	 * @param sqlOrderBy
	 * @return Cursor
	 */
	protected Cursor getChainJoinedDataCursor(
			String leftTable, 
			String middleTable, 
			String rightTable, 
			String leftMatchColumn, 
			String middleMatchColumn, 
			String rightMatchColumn, 
			String[] leftSelect, 
			String[] middleSelect, 
			String[] rightSelect, 
			String sqlWhere, 
			String sqlOrderBy){
		String Sql1, Sql2, Sql3, Sql4, Sql5, Sql6, Sql7, Sql8, Sql9;
		//Construct SQL
		String leftSelectColumns = "";
		int length = leftSelect.length;
		for(int i = 0; i<leftSelect.length; i++){
			leftSelectColumns += leftTable + DOT + leftSelect[i] + ((length>1 && i < length-1)?COMMA+SPACE:"");
		}
		String middleSelectColumns = "";
		length = middleSelect.length;
		for(int i = 0; i<middleSelect.length; i++){
			middleSelectColumns += middleTable+DOT+ middleSelect[i]+ ((length>1 && i < length-1)?COMMA+SPACE:"");
		}
		String rightSelectColumns = "";
		length = rightSelect.length;
		for(int i = 0; i<rightSelect.length; i++){
			rightSelectColumns +=  rightTable + DOT + rightSelect[i]+ ((length>1 && i < length-1)?COMMA+SPACE:"");
		}
		Sql1 = "SELECT ";
		Sql1 += leftSelectColumns + COMMA + SPACE + middleSelectColumns + COMMA +SPACE+ rightSelectColumns;
		Sql2 = " FROM " + leftTable;
		Sql3 = " INNER JOIN " + middleTable;
		Sql4 = " ON " + leftTable + DOT + leftMatchColumn;
		// Both sides of the first join use leftMatchColumn and both sides of the second use
		// middleMatchColumn, so each pair of tables must share that column name; rightMatchColumn
		// is never read.
		Sql5 = " = "+middleTable+DOT+leftMatchColumn;
		Sql6 = " INNER JOIN " + rightTable;
		Sql7 = " ON "+middleTable+DOT+middleMatchColumn;
		Sql8 = " = "+rightTable + DOT + middleMatchColumn;
		Sql9 = (sqlWhere!=null)?" WHERE "+sqlWhere:"";
		
		String SQL = Sql1 + Sql2 + Sql3 + Sql4 + Sql5 + Sql6 + Sql7 + Sql8 + Sql9;
		String OrderBy = sqlOrderBy;
		return fetchDataCursorBySQL(SQL, OrderBy);
		
	}
	/**
	 * Concatenate string array with comma
	 * 
	 * @param SelectedColumn
	 * @return the comma separated columns, or an empty string if none given
	 */
	protected String getConcatenatedColumnsStatement(String[] SelectedColumn){
		String SQL ;
		if(SelectedColumn==null) SQL = "";
		else{
		 SQL ="";
			for ( int i=0; i<SelectedColumn.length; i++){
				SQL=SQL+SelectedColumn[i];
				if(i+1<SelectedColumn.length){ 
					SQL=SQL+",";
				}
			}	
		}
		return SQL;
	}
	
	/**
	 * quote the string
	 * 
	 * @param name
	 * @return the quoted string
	 */
	protected String quote(String name){
		return "\""+name+"\"";
	}
	
	 /**
	 * Quote the string with mark
	 * 
	 * @param name the string want to be quoted 
	 * @param mark the mark used to quote string
	 * @return String with quotes
	 */
	protected String quoteWith(String name, String mark){
		 return mark + name + mark;
	 }
	
}
