package mk.app.service.conn;

/**
 * Failure or Success callback interface
 * 
 *
 */
public interface BaseRequestCallback{

	/**
	 * BasicWebApi uses the request code as its pool key, so only one request per code can be in
	 * flight.
	 */
	public void setRequestCode(int requestCode);

	public int getRequestCode();

	/**
	 * @param result The result obtained from the HTTP response message encoded in UTF-8
	 */
	public void onSuccess(String result);


	/**
	 * Or override if needed.
	 * @param statusCode
	 * @param responseBody A HTTP response entity or null in case of an Error
	 */
	public void onFail(String statusCode, String responseBody);

}
