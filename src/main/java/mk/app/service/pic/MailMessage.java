package mk.app.service.pic;

/**
 * Sends content by list position with a timestamp, or reads content by id.
 */
public interface MailMessage
{

	/**
	 * 送出內容訊息
	 * @param position
	 * @param timestamp
	 */
	void sendMail(int position, String timestamp);

	String getMail(int id);
}
