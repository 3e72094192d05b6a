/*
 * SeekBar subclass whose OnDraw rotates the canvas by -90 degrees and then draws the bar through
 * draw.
 */
package mk.app.service.upnp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    protected void OnDraw(Canvas c) {
        c.rotate(-90);
        super.draw(c);
    }
}
