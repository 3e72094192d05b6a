/*
 * Shows a full-screen message with a title and text taken from the launching Intent's extras. The
 * confirm button appears only when its extra key is present, and a click finishes the activity.
 */
package mk.app.service.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import mk.app.service.R;
import mk.app.service.util.ViewHelper;

public class MessageBoardActivity extends Activity {
	private final String TAG = MessageBoardActivity.class.getSimpleName();

	public final static String INTENT_TITLE   = "intent_title";
	public final static String INTENT_TEXT    = "intent_text";
	public final static String INTENT_PROMPT  = "intent_prompt";
	public final static String INTENT_CONFIRM_BUTTON = "intent_confirm";
	public final static String INTENT_CANCEL_BUTTON  = "intent_cancel";
	
	private boolean mIsPromptMessage = false;
	
	    
    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);    
	
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);    
	    this.setContentView(R.layout.message_board);
	    
	    Intent intent = getIntent();
	    if (intent != null){
	    	Bundle b = intent.getExtras();
	    	
	    	// Extras are read from the bundle without a null check, so the launcher must supply at
	    	// least one extra.
	    	String title  = b.getString(INTENT_TITLE);
	    	String msg    = b.getString(INTENT_TEXT);
	    	
	    	mIsPromptMessage = b.getBoolean(INTENT_PROMPT, false);
	    	
	    	setupMessage(title, msg);	    	
	    	// Only the presence of the confirm and cancel keys matters; their values are never
	    	// read. A missing key passes a null listener.
	    	setupButton(b.containsKey(INTENT_CONFIRM_BUTTON)?mOnButtonsClickListener:null, 
	    				b.containsKey(INTENT_CANCEL_BUTTON )?mOnButtonsClickListener:null );
	    	Log.d(TAG,"Message "+title + msg);	    	
	    }	    	
	}
    
    
    private View.OnClickListener mOnButtonsClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}    	
    };
    
    
    private View.OnClickListener mPromptButtonClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		}    	
    };

	private View.OnClickListener mPromptCancelClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		}    	
    };
	
	private void setupMessage(String title, String text){
		ViewHelper.setViewText(this.findViewById(R.id.message_title), title);
		ViewHelper.setViewText(this.findViewById(R.id.message_text ), text);
	}
	
	private void setupButton(View.OnClickListener confirm, View.OnClickListener cancel){
		// When no listener is given, the confirm button is made INVISIBLE, which keeps its layout
		// space.
		View b = findViewById(R.id.message_confirm);
		if (confirm != null) {
			b.setOnClickListener(confirm);
			ViewHelper.setViewVisibility(b, View.VISIBLE);
		}	
		else
			ViewHelper.setViewVisibility(b, View.INVISIBLE);

		// The cancel button is always made visible. Its listener is the finishing listener only
		// when INTENT_CANCEL_BUTTON was present, and null otherwise.
		b = findViewById(R.id.message_cancel);
		b.setOnClickListener(cancel);
		ViewHelper.setViewVisibility(b, View.VISIBLE);
	}
	

}
