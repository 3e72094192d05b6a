/*
 * Holds one image load's source URI, target view, list position, request id and shape type, with a
 * field-by-field comparison that ImageLoadManager uses to drop repeated requests.
 */
package mk.app.service.util;

import android.net.Uri;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class LoadRequest{
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CIRCLE_SHAPE = 1;
    
    public int index;
    public WeakReference<ImageView> view;

    public Uri srcUri;
    /**
     * Held weakly so a queued or running request does not keep a discarded view alive; get()
     * returns null once the view is collected.
     */
    public WeakReference<ImageView> imageViewRef;
    public int loadType = TYPE_NORMAL;
    public int requestID;
    
    public LoadRequest(Uri src, ImageView imageView, int pos, int request_id) {
        this.index = pos;
        this.srcUri = src;
        this.imageViewRef = new WeakReference<ImageView>(imageView);
        this.requestID = request_id;
    }

    public LoadRequest(Uri src, ImageView imageView, int pos, int request_id, int load_type) {
        this(src, imageView, pos, request_id);
        this.loadType = load_type;
    }
    
    /**
     * All five compared fields must match, and this.srcUri must be non-null.
     */
    public boolean isEqual(LoadRequest req){
        boolean result = false;
        result = this.index == req.index; 
        result &= this.srcUri.equals(req.srcUri);
        result &= this.imageViewRef.equals(req.imageViewRef);
        result &= this.loadType == req.loadType;
        result &= this.requestID == req.requestID;
        
        return result;
    }
}
