/*
 * Holds one download request: path, MIME type, the name given to the file, an untyped callback
 * object, a priority that starts at 0, and a source code.
 */
package mk.app.service.pic;

public class DownloadRequest
{
    public String path;
    public String mimeType;
    public String givenName;
    public Object callback;

    public int priority = 0;
    public int source;

    public DownloadRequest(String path, String fileTitle, String mimeType, Object callback)
    {
        this.path = path;
        this.mimeType = mimeType;
        this.givenName = fileTitle;
        this.callback  = callback;
    }
}
