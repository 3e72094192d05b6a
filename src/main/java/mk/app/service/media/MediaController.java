/*
 * Acts as a demonstration client of the shared MediaBuffer and listens to it as well. Its
 * constructor wires the buffer to the given context, registers itself as listener, and starts the
 * completion receiver. It then queues a fixed set of image URLs for download with caching
 * requested. Each callback only logs what it receives.
 */
package mk.app.service.media;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class MediaController implements MediaBuffer.MeidaPrepareEventListener{

    private final String TAG = "MediaController";

    public MediaController(Context ctx){

        String[] URL = { "http://img.s-msn.com/tenant/amp/entityid/BBdrQIB.img?h=129&w=193&m=6&q=60&u=t&o=t&l=f&x=304&y=456",
                         "http://imgapi.nownews.com/?w=655&q=80&src=http%3A%2F%2Fs.nownews.com%2Fec%2F3c%2Fec3c20364f0dbce9d4450c02dd0fde41.jpg",
                         "http://img.s-msn.com/tenant/amp/entityid/BBdsvtP.img?h=129&w=193&m=6&q=60&u=t&o=t&l=f&x=865&y=372",
                         "http://img.s-msn.com/tenant/amp/entityid/BBds4kt.img?h=129&w=193&m=6&q=60&u=t&o=t&l=f&x=1147&y=448",
                         "http://img.s-msn.com/tenant/amp/entityid/BBdBe5z.img?h=129&w=193&m=6&q=60&u=t&o=t&l=f&x=115&y=48",
                         "http://img.s-msn.com/tenant/amp/entityid/BBdsC3F.img?h=582&w=874&m=6&q=60&o=f&l=f",
                         "http://img.s-msn.com/tenant/amp/entityid/BBdBe5z.img?h=284&w=378&m=6&q=60&o=f&l=f&x=115&y=48"};

        // the system property "media.controller.host" points these URLs at another server
        String host = System.getProperty("media.controller.host");
        for (int i = 0; host != null && i < URL.length; i++)
            URL[i] = host + URL[i].substring(URL[i].indexOf('/', "http://".length()));

        MediaBuffer.instance().init(ctx);
        MediaBuffer.instance().setEventListener(this);
        MediaBuffer.instance().start();

        for (int i = 0; i < URL.length; i++) {

            Uri mediaUri = MediaBuffer.instance().getMediaUri(URL[i], MediaBuffer.MIME_IMAGE);
            if (mediaUri == null){
                // The tag, for example "3.url ", becomes the download title; the returned index is
                // not kept.
                MediaBuffer.instance().addQueueMedia(URL[i], MediaBuffer.MIME_IMAGE, i + ".url ", true);

                // Right after queuing the new entry has no KEY_URI, so this finds a URI only if
                // the cache already holds it.
                mediaUri = MediaBuffer.instance().getMediaUri(URL[i], MediaBuffer.MIME_IMAGE);
                if (mediaUri != null)
                    Log.d(TAG, "Access immediately, getMediaUri() " + MediaBuffer.instance().getMediaUri(URL[i], MediaBuffer.MIME_IMAGE));
            }
            else{
                Log.d(TAG, i + "-> Media Uri is already cached:" + mediaUri.toString());
            }
        }
    }

    @Override
    public void onMediaIsReady(String URL, Uri uri, int mediaIndex) {
        Log.i(TAG, mediaIndex + " onMediaIsReady()  \n   URL:" + URL + " \n   uri->" + uri);
        // By this point the entry holds its local URI, so this lookup returns that URI unless the
        // file cache answers first.
        Uri _uri = MediaBuffer.instance().getMediaUri(URL, MediaBuffer.MIME_IMAGE);
        if (_uri != null)
            Log.i(TAG, "   result: " + _uri.toString());
    }

    @Override
    public void onMediaIsDownloaing(String URL, int progress, int mediaIndex) {
        Log.i(TAG, mediaIndex + " onMediaIsDownloaing() \n  " + URL);
        Log.i(TAG, " progress " + progress);
    }

    @Override
    public void onMediaPrepareFail(String URL, int mediaIndex) {
        Log.i(TAG, mediaIndex + " onMediaPrepareFail() \n  " + URL);
    }
}
