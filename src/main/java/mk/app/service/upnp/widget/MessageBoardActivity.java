/*
 * Shows a title and a text from intent extras, with a confirm button and a cancel button. The
 * confirm button is visible only if the intent contains the confirm key. The cancel button is
 * always visible, but it gets a listener only if the cancel key is present. Both buttons go
 * through one listener, which finishes the activity after acting. Confirm opens a store page, but
 * only when the prompt flag is set. Cancel starts loading an interstitial ad that shows itself as
 * soon as it has loaded.
 */
package mk.app.service.upnp.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mk.app.service.upnp.R;
import mk.app.service.util.ViewHelper;

/**
 * Show message on screen
 *
 */
public class MessageBoardActivity extends Activity {

	/**
	 * Extra keys; for the confirm and cancel buttons only the presence of the key counts, their
	 * values are never read.
	 */
	public static final String 
		INTENT_TITLE = "intent_title",
		INTENT_TEXT = "intent_text",
		INTENT_PROMPT = "intent_prompt",
		INTENT_CANCEL_BUTTON = "intent_cancel",
		INTENT_CONFIRM_BUTTON = "intent_confirm";
	
	/**
	 * Created on cancel and shown by its own load callback.
	 */
	private InterstitialAd interstitial;
	
	private final String TAG = "MessageBoardActivity";
	private boolean mIsPromptMessage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.message_board);
	    
	    Intent intent = this.getIntent();
	    // The intent must carry extras; if getExtras returns null, the getString call below
	    // throws.
	    if (intent != null) {
	    	Bundle b = intent.getExtras();
	    	String title = b.getString(INTENT_TITLE);
	    	String text = b.getString(INTENT_TEXT);
	    	
	    	// parse buttons
	    	mIsPromptMessage = b.getBoolean(INTENT_PROMPT, false);
	    	setupMessage(title, text);
	    	setupButton(b.containsKey(INTENT_CONFIRM_BUTTON) ? mOnButtonsClickListener : null,
	    			b.containsKey(INTENT_CANCEL_BUTTON) ? mOnButtonsClickListener : null);
	    	
	    	Log.d(TAG, "Message " + title + text);
	    }
	}
	
	private View.OnClickListener mOnButtonsClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The view id tells which button was pressed; any other id only finishes.
			switch (v.getId()) {
			case R.id.message_confirm:
				if (mIsPromptMessage) {
					mPromptButtonClickListener.onClick(v);
				}
				break;
			case R.id.message_cancel:
				mPromptCancelClickListener.onClick(v);
				break;
			default:
				break;
			}
			// Runs for every button, so the cancel branch finishes right after starting an ad load
			// that completes later.
			finish();
		}
	};
	
	private  View.OnClickListener mPromptButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    try {
		       // Any failure, such as no app handling the market scheme, is only logged and the
		       // activity still finishes.
		       startActivity(new Intent(Intent.ACTION_VIEW, 
		    		   Uri.parse("market://details?id=mk.app.service.upnppro")));
		    } catch (Exception e) {
		       e.printStackTrace();
		    }
		}
	}; 
	
	private  View.OnClickListener mPromptCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				interstitial = new InterstitialAd(getApplicationContext());
				interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						Log.i(TAG, "The interstitial is loaded");
						// Shows the ad as soon as loading completes; closing it does nothing
						// extra.
						if (interstitial.isLoaded()) {
							interstitial.show();
						}
					}

					@Override
					public void onAdClosed() {
					}
				});
				
				AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        		interstitial.loadAd(adRequestBuilder.build());
			    
			} catch (Exception e) {
			     e.printStackTrace();
			}
		}
	}; 
	
	
	private void setupMessage(String title, String text) {
		ViewHelper.setViewText(findViewById(R.id.message_title), title);
		ViewHelper.setViewText(findViewById(R.id.message_text), text);
	}
	
	/**
	 * A null listener means that button has no action: confirm is hidden but keeps its space.
	 */
	private void setupButton(View.OnClickListener confirmListener, 
			View.OnClickListener cancelListener) {
		View button = findViewById(R.id.message_confirm);
		if (confirmListener != null) {
			button.setOnClickListener(confirmListener);
			ViewHelper.setViewVisibility(button, View.VISIBLE);
		} else {
			ViewHelper.setViewVisibility(button, View.INVISIBLE);
		}
		
		button = findViewById(R.id.message_cancel);
		// Cancel stays visible even with a null listener; tapping it then neither acts nor
		// finishes the activity.
		button.setOnClickListener(cancelListener);
		ViewHelper.setViewVisibility(button, View.VISIBLE);
	}
	
}
