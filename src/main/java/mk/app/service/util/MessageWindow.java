/*
 * Builds and shows a popup message box: the setters collect title, text, size, anchor and an
 * optional confirm listener, and create inflates the message_board layout, fills it and shows it
 * under the anchor.
 */
package mk.app.service.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import mk.app.service.R;

public class MessageWindow {
	private final String TAG = MessageWindow.class.getSimpleName();
	private Context mContext;
	private int mWindowWidth;
	private int mWindowHeight;
	private String mTitle;
	private String mMessageText;
	private View mAnchor;
	private View.OnClickListener mConfirmListener;
	
	public MessageWindow(Context ctx){
		mContext = ctx;
		// These sizes are used unless setWindowDimension is called before create.
		mWindowWidth = 320;
		mWindowHeight = 320;
	}
	
	public void setTitle(String title){
		mTitle = title;
	}
	
	public void setMessageText(String message){
		mMessageText = message;
	}
	
	public void setWindowDimension(int width, int height){
		this.mWindowWidth = width;
		this.mWindowHeight = height;
	}
	
	public void setAnchor(View anchor){
		mAnchor = anchor;
	}
	
	public void setConfirmListener(View.OnClickListener listener){
		mConfirmListener = listener;
	}
	
	public PopupWindow create(){
		int yOffset = 0;
		LayoutInflater factory = LayoutInflater.from(mContext);
		View messageV = factory.inflate(R.layout.message_board, null);
		messageV.requestLayout();
		ViewHelper.setViewText(messageV.findViewById(R.id.message_title),mTitle);
		ViewHelper.setViewText(messageV.findViewById(R.id.message_text),mMessageText);
		
		// The confirm button is wired and made visible only when a listener is set; otherwise it
		// keeps the visibility the layout gives it.
		if(mConfirmListener != null){
			messageV.findViewById(R.id.message_confirm).setOnClickListener(mConfirmListener);
			ViewHelper.setViewVisibility(messageV.findViewById(R.id.message_confirm), View.VISIBLE);
		}
		
		// setAnchor must be called before create, or this throws a NullPointerException. Example:
		// a 100 px anchor gives yOffset -50, which lifts the drop-down so its top sits at the
		// anchor's vertical middle.
		yOffset = -(mAnchor.getHeight()/2) ;
        PopupWindow popupWin = new PopupWindow(messageV, mWindowWidth, mWindowHeight, true);
        popupWin.setFocusable(true);
        popupWin.setTouchable(true);
        popupWin.setOutsideTouchable(true);
        popupWin.setBackgroundDrawable(mContext.getResources()
        		.getDrawable(R.drawable.application_background));
        popupWin.showAsDropDown(mAnchor, 0, yOffset);
        
        Log.d(TAG, String.format("PopWin size:%dx%d, yOffset %d", mWindowWidth, mWindowHeight, yOffset));
        return popupWin;
	}
}
