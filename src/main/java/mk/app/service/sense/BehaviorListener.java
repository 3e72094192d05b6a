/*
 * Receives item check, transaction and leave events, and content-browsing events, each with a
 * timestamp and a state.
 */
package mk.app.service.sense;

public interface BehaviorListener
{
	/**
	 * Transaction states 900, 901 and 902 count up from begin, while 909 and 910 mark complete and
	 * terminate.
	 */
	public final static int TRANSACTION_BEGIN	= 900;
	public final static int TRANSACTION_TRYING	= TRANSACTION_BEGIN+1;
	public final static int TRANSACTION_PROCEEDING = TRANSACTION_TRYING+1;
	
	public final static int TRANSACTION_COMPLETE = 909;
	public final static int TRANSACTION_TERMINATE= TRANSACTION_COMPLETE+1;
	
    void onItemCheck(long timestamp, Object content, int itemType, int processState);

    void onItemTransaction(long timestamp, Object content, int itemType, int transactionState);

    void onItemLeave(long timestamp, Object content, int itemType, int transactionState);
    
    void onContentBrowsing(long timestamp, int contentType, int contentID, int transactionState);
}
