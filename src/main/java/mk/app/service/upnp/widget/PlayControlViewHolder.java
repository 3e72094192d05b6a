/*
 * Holds the views of a playback control panel, looked up once from a root view so that callers can
 * update the buttons, seek bar, times and title directly.
 */
package mk.app.service.upnp.widget;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import mk.app.service.upnp.R;

public class PlayControlViewHolder {

	public View panel;
	public View prev;
	public View play;
	public View next;
	public View volume;
	
	public ProgressBar seekBar;
	public TextView currentTime;
	public TextView totalTime;
	public TextView title;
	
	/**
	 * An id missing from the layout leaves that field null, and a view of the wrong type makes the
	 * cast throw.
	 */
	public PlayControlViewHolder(View rootView) {
		panel = rootView;
		prev = rootView.findViewById(R.id.control_prev);
		play = rootView.findViewById(R.id.control_play);
		next = rootView.findViewById(R.id.control_next);
		volume = rootView.findViewById(R.id.control_volume);
		seekBar = (ProgressBar) rootView.findViewById(R.id.seek_bar);
		currentTime = (TextView) rootView.findViewById(R.id.play_current_time);
		totalTime = (TextView) rootView.findViewById(R.id.play_total_time);
		title = (TextView) rootView.findViewById(R.id.play_title);
	}
}
