/*
 * Shows a dialog-style activity with a transparent window, built from Intent extras that give the
 * title, the text and which buttons to show with what captions. Either button sets a result that
 * carries back the caller's request code and then finishes. The static view helpers skip null
 * views or text.
 */
package mk.app.service.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import mk.app.service.R;

public class MessageDialogActivity extends Activity {
	private final String TAG = MessageDialogActivity.class.getSimpleName();

	public final static String INTENT_TITLE   			= "intent_title";
	public final static String INTENT_TEXT    			= "intent_text";
	public final static String INTENT_ICON    			= "intent_icon";
	public final static String INTENT_REQUEST_CODE  	= "intent_request_code";

	public final static String INTENT_CAPTION_CONFIRM   = "intent_confirm_caption";
	public final static String INTENT_CAPTION_CANCEL    = "intent_cancel_caption";

	public final static String INTENT_BUTTON_CONFIRM 	= "intent_confirm_button";
	public final static String INTENT_BUTTON_CANCEL  	= "intent_cancel_button";
	
	             

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the window do not close it, so the dialog closes only through its
		// buttons or back navigation.
		setFinishOnTouchOutside(false);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.message_board_activity);
		
		Intent intent = getIntent();
		if (intent!=null && intent.getExtras()!=null){
			Bundle b  = intent.getExtras();
			String t  = b.getString(INTENT_TITLE);
			String m  = b.getString(INTENT_TEXT);
			int icon  = b.getInt   (INTENT_ICON);

			setupMessage(t, m, icon);
			setupButton(b.getBoolean(INTENT_BUTTON_CONFIRM),
					    b.getBoolean(INTENT_BUTTON_CANCEL),
						b.getString(INTENT_CAPTION_CONFIRM),
						b.getString(INTENT_CAPTION_CANCEL)
					    );
			Log.d(TAG,"Message "+t + m +", icon:"+icon);
		}

	}

	private final View.OnClickListener mOnButtonClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The request code is read from the launching Intent, defaulting to -1, and copied
			// into the result. The receiver can then tell which request this reply answers,
			// separate from the startActivityForResult code.
			int requestCode = getIntent().getIntExtra(INTENT_REQUEST_CODE, -1);
			Intent rsp = new Intent();
			rsp.putExtra(INTENT_REQUEST_CODE, requestCode);  // convey request code

			if (R.id.message_confirm == v.getId()){
				Log.d(TAG,"confirm click requestCode "+requestCode);
				MessageDialogActivity.this.setResult(Activity.RESULT_OK, rsp);
			}
			else
			if (R.id.message_cancel  == v.getId()){
				Log.d(TAG,"cancel click requestCode "+requestCode);
				MessageDialogActivity.this.setResult(Activity.RESULT_CANCELED, rsp);
			}
			
			finish();
		}
	};
	
	private void setupMessage(String title, String text, int icon){
		setViewText(this.findViewById(R.id.message_title), title);
		setViewText(this.findViewById(R.id.message_text ), text);
	}
	
	/**
	 * A button that is not requested becomes GONE, so it takes no layout space. A null caption
	 * leaves the layout's default text, because setViewText skips null.
	 */
	private void setupButton(boolean useConfirm, boolean useCancel, String confirmWord, String cancelWord){
		Button b = (Button)findViewById(R.id.message_confirm);
		if (useConfirm) {
			b.setOnClickListener(mOnButtonClickListener);
			setViewText(b, confirmWord);
			setViewVisibility(b, View.VISIBLE);
		}	
		else
			setViewVisibility(b, View.GONE);

		b = (Button)findViewById(R.id.message_cancel);
		if (useCancel) {
			b.setOnClickListener(mOnButtonClickListener);
			setViewText(b, cancelWord);
			setViewVisibility(b, View.VISIBLE);
		}
		else
			setViewVisibility(b, View.GONE);
	}
	
	public static boolean setViewVisibility(View v, int Vis){
		boolean result = false;
		if (v != null){
			v.setVisibility(Vis);
			result = true;
		}
		return result;
	}
	

	
	public static String getViewText(View textV){
		String txt = null;
		if (textV != null){
			txt = ((TextView)textV).getText().toString(); 
		}
		return txt;		
	}
	
	/**
	 * The view is cast to TextView, so it must be a TextView or a subclass such as Button.
	 */
	public static void setViewText(View v, String text){
		if (v != null && text!=null)
			((TextView)v).setText(text);
	}
}
