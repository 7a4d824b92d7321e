/*
 * Sends an image-recognition search as a multipart POST and passes the outcome to the handler
 * inherited from the base class. searchSync builds the form from the collection token, fixed
 * fields and the JPEG bytes. It checks the shared hasReceivedPreviousResponse flag before
 * executing, then parses the response body as JSON. onPostExecuteSync is where every outcome
 * arrives: String results are only logged, while a status/JSON pair or an exception sets the flag
 * again and goes to the handler.
 */
package com.talrinia.magicfotopro.utils;

import android.util.Log;
import android.util.Pair;

import com.tornedex.CRSConnect;
import com.tornedex.TornedexResponseHandler.RequestCodes;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyCRSConnect extends CRSConnect
{
    private static final String TAG = "myCRSConnect";

    // Own url
    private String mySearchURL = "https://photo-api.example/apiMobile/v0/recognizeImage";

    // Client http
    private HttpClient httpClient;

    public MyCRSConnect()
    {
        super();
        try{
            SSLSocketFactory mfactory = new MySSLSocketFactory(null);
            mfactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            httpClient =  new DefaultHttpClient();
        }
        catch(Exception e){

        }

    }

    @Override
    /**
     * Make POST request to search an image
     */
    protected void searchSync(String collectionToken, ByteArrayOutputStream picture) {
        try {
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("collectionToken", new StringBody(collectionToken));
            reqEntity.addPart("securityToken", new StringBody("YOUR_SECURITY_TOKEN"));
            reqEntity.addPart("userId", new StringBody("6"));
            reqEntity.addPart("imageGroupId", new StringBody("0"));
            reqEntity.addPart("image", new ByteArrayBody(picture.toByteArray(), "query_img.jpg"));

            HttpPost postRequest = new HttpPost(mySearchURL);
            postRequest.setEntity(reqEntity);

            // A previous request has not reported back, so the search is refused with a String
            // result; onPostExecuteSync only logs Strings, so the flag is left as it is and no
            // handler callback fires.
            if(!hasReceivedPreviousResponse){
                onPostExecuteSync(RequestCodes.REQUEST_CODE_SEARCH, "Unable to search the given image: Tornedex is busy");
                return;
            }
            // Cleared before executing; only onPostExecuteSync with a non-String result sets it
            // back to true, which the success and exception paths both reach.
            hasReceivedPreviousResponse = false;
            //Execute the search
            HttpResponse response = httpClient.execute(postRequest);
            //A response has been received
            if (response != null) {
                StatusLine statusLine = response.getStatusLine();
                // read the response body as a string
                String responseString = EntityUtils.toString(response.getEntity());
                // A body that is not a JSON object throws JSONException, which the catch below
                // reports as a failure.
                JSONObject headerData = new JSONObject(responseString);
                onPostExecuteSync(RequestCodes.REQUEST_CODE_SEARCH, new Pair<Integer, JSONObject>(statusLine.getStatusCode(), headerData));
            }
        }
        catch (Exception e) {
            // Any exception in the try, including those raised while building the parts before the
            // busy check, is reported here and sets the busy flag to true again.
            onPostExecuteSync(RequestCodes.REQUEST_CODE_SEARCH, e);
        }
    }


    @Override
    /** Trigger a response if possible to the caller of the SDK
     * @param requestId Id of the request
     * @param result Object resulting from the request. If String instance, then it contains an error message as a String.
     */
    protected void onPostExecuteSync(int requestId, Object result){
        if(result instanceof String){
            Log.w(TAG, (String) result);
        }
        else
        {
            // Set before the null-handler check, so a dropped result still lets the next search
            // run.
            hasReceivedPreviousResponse = true;
            if(mCrsConnectHandler != null){
                if(result instanceof Pair){
                    // The Pair holds the HTTP status code first and the parsed JSON body second.
                    int requestStatus = ((Pair<Integer,JSONObject>) result).first;
                    JSONObject requestResult = ((Pair<Integer,JSONObject>) result).second;
                    mCrsConnectHandler.requestCompletedResponse(requestId,requestStatus,requestResult);
                }
                else{
                    // Any result that is neither String nor Pair is cast to Exception; in
                    // searchSync that is only the caught exception.
                    mCrsConnectHandler.requestFailedResponse(requestId,(Exception)result);
                }
            }
        }
    }
}
