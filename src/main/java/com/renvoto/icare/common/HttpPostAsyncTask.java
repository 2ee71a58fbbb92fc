/*
 * Runs one SOAP web-service call off the UI thread and hands the outcome to an HttpCallBack as a
 * JsonModel. The constructor takes the method name and a map of string parameters. doInBackground
 * sends them as properties to the webserviceurl resource, reads the first response property as
 * JSON text, and copies its result, message, liststr, url, number and objstr fields into the
 * model. While msg is non-null a progress dialog shows around the call, and onPostExecute runs the
 * callback on the UI thread before dismissing the dialog.
 */
package com.renvoto.icare.common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.renvoto.icare.R;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class HttpPostAsyncTask extends AsyncTask<String, Integer, JsonModel> {

    private String urlMethod;
    private HttpCallBack callBack;
    private Map<String, String> params;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Holds the dialog text before the call, and any server message field replaces it during the
     * call; a null msg skips both showing and dismissing the dialog, so setMsg(null) must come
     * before execute to run without one.
     */
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public HttpPostAsyncTask(Context context, String urlMethod,
                             Map<String, String> params, HttpCallBack callBack) {
        super();
        this.urlMethod = urlMethod;
        this.callBack = callBack;
        this.params = params;
        this.context = context;
        progressDialog = new ProgressDialog(this.context);
        msg = "正在加载...";
    }

    @Override
    protected JsonModel doInBackground(String... params) {
        // list starts as an empty array so callbacks can iterate it even when the response has no
        // liststr.
        JsonModel jsonModel = new JsonModel();
        jsonModel.list = new JSONArray();
        // Status stays 400 when no result field has been read by the time the call ends, or when
        // it fails with an exception other than IOException or ClassCastException.
        String result = "400";
        String message = "";

        final String NAMESPACE = "http://tempuri.org/";// ns
        final String URL = context.getString(R.string.webserviceurl);// url从strings取
        String METHOD_NAME = urlMethod;// post接口访问的方法名

        SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
        String key, value;
        // Each map entry becomes one property of the request, in the map's iteration order.
        for (Iterator<String> it = this.params.keySet().iterator(); it
                .hasNext(); ) {
            key = it.next();
            value = this.params.get(key);
            rpc.addProperty(key, value);
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        // 等价于envelope.bodyOut = rpc;
        envelope.setOutputSoapObject(rpc);

        // The second argument is the timeout in milliseconds, here ten seconds.
        HttpTransportSE ht = new HttpTransportSE(URL, 10000);
        try {
            // 调用WebService
            ht.call(NAMESPACE + METHOD_NAME, envelope);
            if (envelope.bodyIn != null) {
                String jsonResult = ((SoapObject) envelope.bodyIn)
                        .getProperty(0).toString();
                // The JSON looks like {"result":"200","message":"ok","liststr":"[...]"}; liststr
                // and objstr are themselves strings, so they are parsed a second time into a
                // JSONArray and a JSONObject.
                JSONObject jobj = new JSONObject(jsonResult);
                if (jobj.has("result"))
                    result = jobj.getString("result");
                if (jobj.has("message")) {
                    msg = jobj.getString("message");
                    // A literal "null" message is dropped, which leaves the model's message empty
                    // while msg holds "null".
                    if (msg != null && !msg.equals("null"))
                        message = msg;
                }

                if (jobj.has("liststr"))
                    jsonModel.list = new JSONArray(jobj.getString("liststr"));
                if (jobj.has("url"))
                    jsonModel.setUrl(jobj.getString("url"));
                if (jobj.has("number"))
                    jsonModel.setNumber(jobj.getString("number"));
                if (jobj.has("objstr"))
                    jsonModel.data = new JSONObject(jobj.getString("objstr"));
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Network failures map to status 600 with a message asking the user to try again
            // later.
            result = "600";
            message = "当前网络状况不好，请稍后再试";
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
            // A response body that is not a SoapObject lands here and maps to status 500, which
            // onPostExecute shows as a toast.
            result = "500";
            message = "服务器处理异常";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // result must be an integer string, and parseInt runs outside the try, so a non-numeric
        // server result throws here.
        jsonModel.setStatus(Integer.parseInt(result));
        jsonModel.setMsg(message);
        return jsonModel;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCancelled(JsonModel result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(JsonModel result) {
        super.onPostExecute(result);
        if (callBack != null) {
            try {
                // Status 500 gets a long toast, and the callback still runs afterwards; other
                // statuses are left to the callback alone.
                if (result.status == 500) {
                    Toast.makeText(context.getApplicationContext(),
                            result.msg, Toast.LENGTH_LONG).show();
                }
                callBack.execute(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (msg != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (msg != null) {
            progressDialog.setMessage(msg);
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }


}
