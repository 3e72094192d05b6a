/*
 * Renders playlist rows from file paths. Each row shows the file's name, path, parent folder and a
 * fixed audio MIME type, starts its thumbnail load through the MediaDisplayHelper's image load
 * manager, and shows a play-status icon when its path equals the playing item URL. Rows are
 * recycled through a view holder stored as the view tag. The helper must be set with
 * setMediaDisplayHelper before rows are drawn, and a value passed to setPlayingItemUrl takes
 * effect the next time rows are drawn.
 */
package mk.app.service.media.play;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import mk.app.service.R;
import mk.app.service.util.MediaDisplayHelper;
import mk.app.service.util.StringHelper;
import mk.app.service.util.ViewHelper;

public class ContentItemAdapter<T> extends ArrayAdapter<T> {
    private final String TAG = ContentItemAdapter.class.getSimpleName();
    private final int DefaultThumbnailImage = R.drawable.audio_default;
    /**
     * The same list handed to ArrayAdapter, kept as a field for subclasses.
     */
    protected List<T> dataObjects;
    private int mItemLayout;
    private MediaDisplayHelper mMediaDisplayHelper;
    /**
     * Compared by exact string equality with each row's path; when null or unavailable, no row
     * shows the marker.
     */
    private String mPlayingItemUrl;

    public ContentItemAdapter(Context context, int layoutId, List<T> objects) {
        super(context, layoutId, objects);
        mItemLayout = layoutId;
        this.dataObjects = objects;
    }

    public void setMediaDisplayHelper(MediaDisplayHelper helper) {
        mMediaDisplayHelper = helper;
    }

    public void setPlayingItemUrl(String url) {
        mPlayingItemUrl = url;
    }

    public String getPlayingItemUrl() {
        return mPlayingItemUrl;
    }

    private MediaDisplayHelper getMediaDisplayHelper() {
        return mMediaDisplayHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // A fresh row gets its holder, attached as the tag straight away so every row
            // carries one.
            convertView = inflater.inflate(mItemLayout, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            // A recycled row carries the holder attached when it was inflated.
            holder = (ItemViewHolder) convertView.getTag();
        }
        Log.d(TAG, " present View at " + position);
        // Items are cast to String, so the adapter works only when T holds file paths.
        String url = (String) getItem(position);
        File f = new File(url);
        // Row fields are filled only for an existing regular file.
        if (f.exists() && f.isFile()) {
            String mimeType = "audio/*";
            holder.title.setText(f.getName());
            holder.url.setText(url);
            holder.mimeType.setText(mimeType);
            holder.container.setText(f.getParent());

            final String album = "";
            holder.album.setText(album);

            final String artist = "";
            holder.artist.setText(artist);

            final String thumbnailURL = f.getAbsolutePath();
            final String albumURL = f.getAbsolutePath();
            String imageURL;

            // The album path is used only when it is available and the thumbnail path is not; here
            // both are the file's absolute path.
            if(StringHelper.isAvailable(albumURL) && !StringHelper.isAvailable(thumbnailURL)) {
                imageURL = albumURL;
            }
            else {
                imageURL = thumbnailURL;
            }

            setContentItemImage(holder.thumbnail, position, imageURL);

            // For example, a playing URL equal to this row's path shows the icon; any other row,
            // or no playing URL, hides it with GONE so it takes no space.
            boolean isPlayingItem = StringHelper.isAvailable(mPlayingItemUrl) &&
                    mPlayingItemUrl.equals(url);
            ViewHelper.setViewVisibility(holder.playStatus, isPlayingItem ? View.VISIBLE : View.GONE);
        }
        else {
            Log.w(TAG, "file doesn't exist, return");
        }
        return convertView;
    }

    private void setContentItemImage(ImageView imageView, int position, final String thumbnailURL) {
        // The default image is set first so a recycled row does not keep the previous item's
        // picture while the new one loads.
        imageView.setImageResource(DefaultThumbnailImage);

        if (thumbnailURL != null) {
            Log.d(TAG, "no cached file, download " + thumbnailURL);
            Uri uri = Uri.parse(thumbnailURL);
            // The load request carries the row position along with the view; this needs the helper
            // set through setMediaDisplayHelper, because getMediaDisplayHelper returns the field
            // as it stands.
            getMediaDisplayHelper().getImageLoadManager()
                    .requestLoad(uri, imageView, position);
        }
    }

    /**
     * Caches the row's child views, looked up once when the row is inflated, so recycled rows skip
     * findViewById; any id missing from the layout leaves its field null.
     */
    private class ItemViewHolder {
        public ImageView thumbnail;
        public ImageView typeIndicator;
        public TextView title;
        public TextView url;
        public TextView mimeType;
        public TextView parentContainer;
        public TextView container;
        public TextView protocol;
        public TextView album;
        public TextView artist;
        public ImageView playStatus;

        public ItemViewHolder(View root) {
            thumbnail = (ImageView) root.findViewById(R.id.item_thumbnail_view);
            typeIndicator = (ImageView) root.findViewById(R.id.item_type_indicator);
            title = (TextView) root.findViewById(R.id.item_title);
            url = (TextView) root.findViewById(R.id.item_url);
            mimeType = (TextView) root.findViewById(R.id.item_mimetype);
            parentContainer = (TextView) root.findViewById(R.id.item_parent_container_id);
            container = (TextView) root.findViewById(R.id.item_container_id);
            protocol = (TextView) root.findViewById(R.id.item_protocol);
            album = (TextView) root.findViewById(R.id.item_album);
            artist = (TextView) root.findViewById(R.id.item_artist);
            playStatus = (ImageView) root.findViewById(R.id.item_play_status);
        }
    }
}
