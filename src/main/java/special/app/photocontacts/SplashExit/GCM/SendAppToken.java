/*
 * Sends a form-encoded POST in the background, carrying the app id and a device_token field, to
 * the URL held in Globals, then reads the reply as JSON. When the reply has a true "status", a
 * "token" flag is stored in preferences through Globals. A failure in sending, reading or parsing
 * is either logged or dropped and leaves the flag unchanged. Nothing is passed back to the caller.
 */
package special.app.photocontacts.SplashExit.GCM;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import special.app.photocontacts.R;
import special.app.photocontacts.SplashExit.Global.Globals;

public class SendAppToken extends AsyncTask<String, Void, Void> {
    Context c;

    private String url = Globals.strTokenURL;
    JSONObject jmainobj;
    InputStream in;
    int statusCode;

    public SendAppToken(Context context) {
        c = context;
    }

    @Override
    protected Void doInBackground(String... str) {
        Log.i("Token", "received");
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        HttpResponse response;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            nameValuePairs.add(new BasicNameValuePair("app_id", Globals.APP_ID));
            // device_token is filled with the app_name string resource; the arguments passed to
            // execute are never read.
            nameValuePairs.add(new BasicNameValuePair("device_token", c.getResources().getString(R.string.app_name)));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = httpclient.execute(httppost);
            statusCode = response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Log.e("Fail bg1", e.toString());
            // Without a response there is nothing to read, so the task ends here.
            return null;
        }
        try {
            in = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                System.out.println(sb);
            }
            in.close();
            jmainobj = new JSONObject(sb.toString());
            Log.e("token: ", " " + jmainobj);
            // getBoolean throws if "status" is missing or not a boolean, which lands in the empty
            // catch and leaves the flag unset.
            if (jmainobj != null && jmainobj.getBoolean("status")) {
                Globals.setPrefBoolean(c, "token", true);
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

    }
}
