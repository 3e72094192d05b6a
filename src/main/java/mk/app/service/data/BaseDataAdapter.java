package mk.app.service.data;

/**
 * Contract for sources that report on a single data table; getDataCount gives the row total and
 * isDataValid whether any rows exist.
 */
public interface BaseDataAdapter {
	
	/**
	 * Get records count
	 * 
	 * @return the total count of data in the data table.
	 */
	public int getDataCount();
	
	/**
	 * Check the data records exist or not.
	 * 
	 * @return true if there are records in the table
	 */
	public boolean isDataValid();
}
