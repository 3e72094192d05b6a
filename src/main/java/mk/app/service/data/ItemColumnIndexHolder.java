/*
 * Groups int fields named after media-item columns, built from a Cursor. The constructor returns
 * after the Util.isAvailable check and assigns none of them, so each keeps 0.
 */
package mk.app.service.data;

import android.database.Cursor;

import mk.app.service.util.Util;

public class ItemColumnIndexHolder{
    public int containerId;
    public int parentContainerID;
    public int thumbnailUrl;
    public int albumUrl;
    public int url;
    public int album;
    public int title;
    public int artist;
    public int protocolName;
    public int mediaType;
    public ItemColumnIndexHolder(Cursor cursor){
        if(!Util.isAvailable(cursor)){
            return;
        }
    }
}
