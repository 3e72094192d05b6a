/*
 * Fills a sliding menu list from two parallel arrays, one title and one icon resource per
 * position, and clears the note text on every bind.
 */
package mk.app.service.upnp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mk.app.service.upnp.R;

public class SlidingMenuListAdapter extends BaseAdapter {
	
	private final String TAG = SlidingMenuListAdapter.class.getSimpleName();
	private Context mContext;
	private boolean mIsUserLogin = false;
	
	private String[] MenuTitles;
	/**
	 * Indexed by the same position as MenuTitles, so it must be at least as long.
	 */
	private int[] MenuIcons;
	
	public SlidingMenuListAdapter(Context ctx, String[] menuTitles, int[] menuIcons){
		mContext = ctx;
		MenuTitles = menuTitles;
		MenuIcons = menuIcons;
	}
	
	public void setUserLoginMode(boolean isUserLogin){
		mIsUserLogin = isUserLogin;
	}
	
	@Override
	public int getCount() {
		// The row count comes from the titles alone.
		return MenuTitles.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object; callers work from the position, or from the id, which equals
		// it.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.d(TAG,position +" getView() mIsUserLogin:" + mIsUserLogin);
		// A recycled plain ImageView lacks the child views looked up below, so a fresh menu row is
		// inflated instead.
		if(convertView == null || convertView instanceof ImageView){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.sliding_menu_item, null);
		}
		
		ImageView menuIcon = (ImageView)convertView.findViewById(R.id.sliding_menu_icon);
		menuIcon.setImageResource(MenuIcons[position]);
		// Set title
		TextView menuTitle = (TextView) convertView.findViewById(R.id.sliding_menu_title);
		menuTitle.setText(MenuTitles[position]);
		// Set note
		TextView menuNote = (TextView) convertView.findViewById(R.id.sliding_menu_note);
		menuNote.setText("");
	
		return convertView;
	}
}
