/*
 * Volley string request whose body is a multipart form built with Apache MultipartEntity. Each
 * constructor fills the entity right away: text fields come from a Bundle or an ordered list of
 * SettingsFragment.Pair, and then each Bundle file path becomes a file part typed image/jpeg. When
 * Volley sends the request, getBodyContentType and getBody both read this same entity, so the
 * boundary in the header matches the body. The only headers sent are those added through
 * setHeader, since getHeaders returns that map directly.
 */
package com.renretia.android.utils;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.renretia.android.fragment.SettingsFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultiPartRequest extends StringRequest {
    private static final String TAG = MultiPartRequest.class.getSimpleName();
    private Map<String,File> fileUploads =  new HashMap<String,File>();
    private Map<String, String> stringUploads = new HashMap<String, String>();
    private MultipartEntity entity = new MultipartEntity();
    /**
     * Starts empty, and the parent's headers are not merged in, so only what setHeader adds is
     * sent.
     */
    private Map<String,String> headers=new HashMap<String, String>();

    public MultiPartRequest(int method, String url, Response.Listener listener,
    Response.ErrorListener errorListener, Bundle fileParams,Bundle bodyParams) {
        super(method, url, listener, errorListener);
        buildMultipartEntity(fileParams,bodyParams);
    }

    public  MultiPartRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Bundle fileParams, List<SettingsFragment.Pair> params) {

        super(method,url,listener,errorListener);
        buildMultipartEntity(fileParams,params);
    }

    /**
     * Same as the first constructor, with the method fixed to POST.
     */
    public MultiPartRequest(String url, Response.Listener listener,Response.ErrorListener errorListener, Bundle fileParams,Bundle bodyParams) {

            super(com.android.volley.Request.Method.POST, url, listener, errorListener);
            buildMultipartEntity(fileParams,bodyParams);
        }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Adds each Bundle entry as a UTF-8 text part. Null keys are skipped, null values become empty
     * strings, and other values go through String.valueOf, so an Integer 5 becomes the text 5.
     * Because the method is public, it can also add fields after construction, and they are sent
     * if added before the body is written.
     */
    public void encodePOSTUrl(Bundle bundle) {

        if (bundle != null && bundle.size() > 0) {
            boolean shouldAddAmp = true;
            for (String key : bundle.keySet()) {
                if (key != null) {
                    if (shouldAddAmp) {
                        shouldAddAmp = false;
                    }
                    String value = bundle.get(key) == null ? "" :
                            String.valueOf(bundle.get(key));
                    try {
                        // A failure on one part is logged, and the loop continues with the
                        // remaining keys.
                        entity.addPart(key,new StringBody(value, Charset.forName("UTF-8")));
                        Log.d(TAG,"key "+key+" value "+value);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    public void encodePOSTUrl(List<SettingsFragment.Pair> bundle) {

        if (bundle != null && bundle.size() > 0) {

            // The list is walked by index, so parts are added in list order, and a repeated key
            // adds a second part rather than replacing the first.
            for (int i=0;i<bundle.size();i++) {
                SettingsFragment.Pair pair= bundle.get(i);

                if (pair.key != null) {

                    String key =pair.key;
                    System.out.println(pair.key+" = "+pair.value);
                    String value = pair.value == null ? "" : String.valueOf(pair.value);
                    try {
                        Log.i("key", key+" value "+value);
                        entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public String getBodyContentType() {
        // The content type includes the multipart boundary generated for this entity.
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // On an IOException, the bytes written so far are still returned.
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }

        return bos.toByteArray();
    }

    /**
     * Builds the multipart entity for the request.
     * Adds parameters and images to the entity.
     */
    private void buildMultipartEntity(Bundle fileParams, Bundle bodyParams) {
        // Text parts are added before file parts, so they come first in the body.
        encodePOSTUrl(bodyParams);

        if (fileParams!=null&&fileParams.size()>0){
            for (String key : fileParams.keySet()){
                if (key != null) {
                    // Non-string Bundle values are turned into a path through String.valueOf, and
                    // null values are skipped.
                    String path = (fileParams.get(key) == null) ? null : String.valueOf(fileParams.get(key));

                    if(path!=null){
                        try {
                            // Every file part is labeled image/jpeg, whatever the file's actual
                            // type.
                            entity.addPart(key,new FileBody(new File(path),"image/jpeg"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }
    private void buildMultipartEntity(Bundle fileParams, List<SettingsFragment.Pair> bodyParams) {
        encodePOSTUrl(bodyParams);

        if (fileParams!=null&&fileParams.size()>0){
            for (String key : fileParams.keySet()){
                if (key != null) {
                    String path = (fileParams.get(key) == null) ? null : String.valueOf(fileParams.get(key));

                    if(path!=null){
                        try {
                            entity.addPart(key,new FileBody(new File(path),"image/jpeg"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }
}
