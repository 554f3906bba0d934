/*
 * Sends one service call over SOAP on a background thread and, on a non-error reply, fills the
 * call's response object and saves the whole call to baseValues.cd. doInBackground packs the
 * call's fields, stamps dateSent, and sends them. It then walks the reply: a fixed nested object
 * is parsed into call.resp, and numbered category objects fill resp's dynamic maps. The
 * ProgressDialog is created in onPreExecute and dismissed in onPostExecute only when showing.
 * loadBitmap is a separate blocking image fetch.
 */
package com.mirotia.citizenreporting.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.mirotia.citizenreporting.GenFct;
import com.mirotia.citizenreporting.network.soap.KSoapParser;
import com.mirotia.citizenreporting.network.soap.SOAPFcts;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.joda.time.DateTime;
import org.ksoap2.serialization.SoapObject;

/**
 * Runs one SvcCall per execute(). It returns the call itself once the response has been parsed
 * into call.resp, null when the server sends ErrorMessage or the reply cannot be parsed, and any
 * non-SoapObject result as it came back.
 */
public class AsyncCall extends AsyncTask<Object, String, Object> {
    /**
     * Serves as the dialog's context, gives the directory for the log file, and is handed to
     * packageObj for its shared preferences.
     */
    private Context context;
    private ProgressDialog progressDialog;
    private ConnectionDefaults connDef;

    /**
     * The argument must be a Context, since it is cast at once; any other type throws
     * ClassCastException here.
     */
    public AsyncCall(Object c){
        super();
        this.context = (Context)c;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; the dialog is built here but this class
        // never shows it.
        progressDialog = new ProgressDialog(context);
        super.onPreExecute();
    }

    public void appendLog(String text)
    {
        // Appends the text and a newline to log.file in the app's private files, creating it on
        // first use. IO failures are only printed, never rethrown.
        File logFile = new File(context.getFilesDir(), "log.file");
        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)))
        {
            buf.append(text);
            buf.newLine();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    protected Object doInBackground(Object... sCall) {
        // Only the first argument is used, and it must be a SvcCall or a subclass.
        SvcCall call = (SvcCall)sCall[0];
        Object taskResult = call;
        // In the shown call types each packageObj call builds a new table, so the two logged
        // copies lack the dateSent key that is added below to props only.
        Log.d("SVC CALL", "VALS:"+call.packageObj(context).toString());
        appendLog("VALS:"+call.packageObj(context).toString());
        Hashtable<String, Object> props = call.packageObj(context);
        // Stamped with the device's current time in the default zone, on a 24-hour clock, to the
        // second.
        props.put("dateSent", new DateTime().toString("yyyy-MM-dd HH:mm:ss"));

        // The request goes out as a SOAP 1.1 envelope under the call's function name and
        // namespace; props is what the server receives.
        Object result =  SOAPFcts.sendSOAPRequest(call.getFctName(), props, SoapEnvelope.VER11, true,  "",call.getSVC_XMLNS(), "");
        Log.d("CID P", call.getFctName() + " --- " + call.packageObj(context) + " --- " + call.getSVC_XMLNS());

        if(result instanceof SoapObject){
            // The reply must nest as follows: result holds a SoapObject at index 0 (soResult), and
            // soResult's index 0 holds a SoapObject whose own index 0 is also a SoapObject. The
            // casts here and below throw ClassCastException otherwise.
            SoapObject soResult = ((SoapObject) ((SoapObject)result).getProperty(0));
            String strResult = soResult.getProperty(0).toString();
            Log.d("RAWRESULT", strResult);
            Log.d("RAWRESULT", ((SoapObject)soResult.getProperty(0)).getProperty(0).toString());
            // ErrorMessage is looked up on soResult itself; when it is present, nothing is parsed
            // or saved.
            if(soResult.hasProperty("ErrorMessage")){
                Log.d("ERROR",  "IS: " + soResult.getProperty("ErrorMessage").toString());
                taskResult = null;
            }
            else {
                try {
                    // Only IllegalAccessException from the parser is caught; it ends the task with
                    // null before any category is read or anything is saved.
                    KSoapParser.parseClassNew((SoapObject) ((SoapObject) soResult.getProperty(0)).getProperty(0), call.resp);
                } catch (IllegalAccessException e) {
                    Log.d("ERROR101", String.valueOf(e.getMessage()));
                    return null;
                }
                // Categories come back as numbered properties: prefix0, prefix1, ...
                int dynCt = 0;
                // With ConnectionDefaults the prefix is CitRepCategory, so the names tried are
                // CitRepCategory0, CitRepCategory1 and so on. The loop stops at the first absent
                // index, so with 0, 1 and 3 present only 0 and 1 are read.
                String valDyn = call.resp.multiLoadDynamicPrefix + String.valueOf(dynCt);
                Log.d("DYNAMIC RES B4 PARSE", "VAL:"+valDyn);
                while (true == soResult.hasProperty(valDyn)){
                    Log.d("DYNAMIC RES TO PARSE", "VAL:"+valDyn);
                    if (true == soResult.hasProperty(valDyn)){
                        SoapObject categoryObj = (SoapObject) soResult.getProperty(valDyn);
                        Log.d("DYNAMIC INITLOADNEW", "VAL:"+categoryObj.toString());
                        // An existing inner map for this category is kept and added to, so entries
                        // it already holds survive.
                        if (call.resp.multiLoadDynamic.get(valDyn) == null)
                        {
                            call.resp.multiLoadDynamic.put(valDyn, new ConcurrentHashMap<String, String>());
                        }

                        Log.d("RAWRESULT", categoryObj.getAttribute("displayName").toString());
                        // The category's displayName attribute becomes its friendly name, keyed by
                        // the same numbered name.
                        call.resp.multiLoadDynamicFriendlyNames.put(valDyn, categoryObj.getAttribute("displayName").toString());
                        for(int j=0;j<categoryObj.getPropertyCount();j++){
                            PropertyInfo pi=new PropertyInfo();
                            categoryObj.getPropertyInfo(j, pi);
                            Log.d("PROP", pi.name + " : " + categoryObj.getProperty(j).toString());
                            // A child counts as an item only when its name equals the category
                            // name plus suffixItem, ignoring case. For CitRepCategory0, the item's
                            // CitRepCategory0+suffixKey property becomes the key and
                            // CitRepCategory0+suffixValue the value; a repeated key overwrites the
                            // earlier value.
                            if(pi.name.equalsIgnoreCase(valDyn+call.resp.suffixItem)) {
                                SoapObject details = (SoapObject)categoryObj.getProperty(j);
                                Log.d("BASEVAL", "PUT:" + details.getProperty(valDyn + call.resp.suffixKey).toString());
                                call.resp.multiLoadDynamic.get(valDyn).put(details.getProperty(valDyn + call.resp.suffixKey).toString(), details.getProperty(valDyn + call.resp.suffixValue).toString());
                            }
                        }
                    }

                    dynCt++;
                    valDyn = call.resp.multiLoadDynamicPrefix + String.valueOf(dynCt);
                }
                // taskResult still refers to the call here, so the call with its filled resp is written.
                // SvcCall(Context) reads this file back for the connection ID.
                GenFct.saveObjectToFile(context, taskResult, "baseValues.cd");

                // Logging only; walks every category map read above.
                for (Map.Entry<String, ConcurrentHashMap<String, String>> entry : call.resp.multiLoadDynamic.entrySet()) {
                    ConcurrentHashMap<String, String> inV = entry.getValue();
                    Log.d("DYNAMIC VAL OUTER IS ", "VAL:"+ entry.getKey());
                    for (Map.Entry<String, String> inE : inV.entrySet()) {
                        Log.d("DYNAMIC VAL KV IS", "VAL:"+ inE.getKey() + " AND "+inE.getValue());
                    }
                }
            }
        }
        else{
            Log.d("CID", " NOT FOUND");
            Log.d("RESULTED IN ", result.toString());
            taskResult = result;
        }

        return taskResult;
    }

    /**
     * Does network IO, so on Android it must not run on the main thread. Any exception is logged
     * and yields a null bitmap.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        HttpClient httpclient = new DefaultHttpClient();
        try {

            HttpGet httpRequest = new HttpGet(url);
            // Every request carries the same fixed referer header.
            httpRequest.addHeader("REFERER", "http://app.example");
            HttpResponse response = httpclient
                    .execute(httpRequest);

            HttpEntity entity = response.getEntity();
            // The entity is read fully into memory before decoding; decodeStream returns null for
            // data it cannot decode.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            InputStream instream = bufHttpEntity.getContent();
            bitmap = BitmapFactory.decodeStream(instream);
            instream.close();

        } catch (Exception e) {
            Log.e("IMG LOAD ERROR", "Could not load Bitmap from: " + url);
            e.printStackTrace();
        } finally {
            // Each call creates its own client and shuts its connections down here, on success or
            // failure.
            httpclient.getConnectionManager().shutdown();
        }
        return bitmap;
    }



    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The check makes dismissal a no-op when the dialog was never shown.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * ConnectionDefaults sets CMD_INITIALIZE, FeedbackReport sets CMD_ISSUE_REPORT and
     * FeedbackImage sets CMD_ISSUE_IMG.
     */
    public enum NETWORK_CALLS {CMD_INITIALIZE, CMD_ISSUE_REPORT, CMD_APP_FEEDBACK, CMD_ISSUE_IMG}
}
