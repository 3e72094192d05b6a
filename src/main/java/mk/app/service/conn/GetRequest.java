package mk.app.service.conn;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class GetRequest extends BaseRequest {
    
    /**
     * Init a GetRequest with URL
     * 
     * @param strURL
     */
    public GetRequest(String strURL) {
        super(strURL);
        
        // Replaced in setRequestWithParam; this instance only serves callers that use getRequest
        // before setRequest.
        mHttpUriRequest = new HttpGet(strURL);
    }
    
    private String getParams = "";
    
    private String result = "";
    
    // save json to this variable
    public void addJsonParam(String json) {
        this.jsonBody = json;
        try {
            // The entity is never attached to the HttpGet; only jsonBody being non-null matters
            // later, when it turns on the JSON headers.
            entity = new StringEntity(jsonBody,"UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Add a Get parameter
     * 
     * @param name parameter name
     * @param value parameter value
     */
    public void addGetParam(String name, String value) {
        // The first parameter opens the query with '?' and later ones use '&'. Names are
        // appended as given; values are URL encoded as UTF-8.
        if("".equals(getParams)) {
            getParams = "?";
        }
        else {
            getParams += "&";
        }
        
        try {
            getParams += name + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Add a Get parameter
     * 
     * @param value parameter value
     */
    public void addGetParam(String value) {
        if("".equals(getParams)) {
            getParams = "?";
        }
        else {
            getParams += "&";
        }
        
        getParams += value;
    }  
    
    /**
     * Add header to http request.
     * 
     * @param name  header name
     * @param value header value
     */
    public void addHeader(String name, String value) {
        if(mHeaderValuesList == null) {
            mHeaderValuesList = new ArrayList<NameValuePair>();
        }
        
        mHeaderValuesList.add(new BasicNameValuePair(name, value));
    }
    
    /**
     * Return parameters.
     * 
     * @return  the request parameters
     */
    @Override
    public String getParams() {
        // A lone "?" is reduced to empty, which also rewrites the stored field.
        getParams = getParams.equals("?") ? "" : getParams;
        return getParams;
    }

    public void setRequestWithParam() {
        try {
            // Rebuilding the request on each call makes headers and query reflect all adds so far;
            // calling it twice never duplicates them.
            mHttpUriRequest = new HttpGet(getUrl() + getParams);
        } catch(Exception e) {
            throw new IllegalArgumentException(e);
        }

        if(mHeaderValuesList != null) {
            for(NameValuePair h : mHeaderValuesList) {
                mHttpUriRequest.addHeader(h.getName(), h.getValue());
            }
        }
    }
    
    @Override
    public void setRequest() {      
        setRequestWithParam();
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
