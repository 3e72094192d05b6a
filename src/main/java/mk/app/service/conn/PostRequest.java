package mk.app.service.conn;

import java.io.File;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * POST request for ConnectionTask.
 * 
 */
public class PostRequest extends BaseRequest {
    
    /**
     * Init a HttpPost request with URL
     * 
     * @param strURL
     */
    public PostRequest(String strURL) {
        super(strURL);
        
        mHttpUriRequest = new HttpPost(strURL);
    }    
    
    // save json to this variable
    public void addJsonParam(String json) {
        this.jsonBody = json;
        try {
            entity = new StringEntity(jsonBody,"UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Add name-value parameter to post body.
     * 
     * @param params  parameter name-value pairs
     */
    public void addNameValueParam(ArrayList<NameValuePair> params) {
        // Ignored when any body is already set, so a JSON body or an earlier form body takes
        // precedence.
        if(entity == null) {
            try {
                entity = new UrlEncodedFormEntity(params, "UTF-8");
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void addFileParams(String filePath){
        // Sends the file's raw bytes under a form-urlencoded content type; the file is neither
        // read nor encoded here.
        entity = new FileEntity(new File(filePath),"application/x-www-form-urlencoded; charset=UTF-8");
    }
    
    /**
     * Add String parameter to post body.
     * 
     * @param data the post parameters
     */
    public void addStringParam(String data) {
        try {
            entity = new StringEntity(data, "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Add byte array parameter to post body.
     * This byte array usually used for serialized object.
     * 
     * @param data  the post body
     */
    public void addByteArrayParam(byte[] data) {
        entity = new ByteArrayEntity(data);
        // must override the default Content-Type
        ((AbstractHttpEntity) entity).setContentType("application/octet-stream");
    }
    
    /**
     * Add header to http request.
     * 
     * @param key      header name
     * @param value    header value
     */
    public void addHeader(String key, String value) {
        // Throws a NullPointerException when mHeaderValuesList is null, since it is not created
        // here. The header is also set right away, so a later setHeader of the same name replaces
        // it.
        mHeaderValuesList.add(new BasicNameValuePair(key, value));
        mHttpUriRequest.setHeader(key, value);
    }
    
    /**
     * Return parameters.
     * 
     * @return  the request parameters
     */
    @Override
    public String getParams() {
        String sParams = "";
        
        try {
            // With a file entity this reads the whole file into a string just for logging.
            sParams = EntityUtils.toString(entity);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return sParams;
    }
    
    @Override
    public void setRequest() {
        // require parameter
        if(entity != null)
            ((HttpPost) mHttpUriRequest).setEntity(entity);

        if(this.jsonBody!=null)
        {

            mHttpUriRequest.setHeader("Accept", "application/json");
            mHttpUriRequest.setHeader("Content-type", "application/json");

        }
    }
    
    @Override
    public HttpUriRequest getRequest() throws Exception {
        return mHttpUriRequest;
    }
}
