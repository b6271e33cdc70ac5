/*
 * Fetches a list of apps as JSON over HTTP with Volley and hands it to the calling context, which
 * must implement AppListListener. SelectAllApps builds the request address and stores the raw
 * reply in preferences under a splash key or an exit key. It copies the privacy and account links
 * into Globals, then turns the "data" array into AppList objects through
 * SetAppListPropertiesFromJSONArray. Success delivers the list to OnAppListReceived, and network,
 * parse and setup failures deliver null. isExit is passed back each time, so one listener can tell
 * the two requests apart.
 */
package special.app.photocontacts.SplashExit.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import special.app.photocontacts.SplashExit.Global.Globals;
import special.app.photocontacts.SplashExit.modal.AppList;

public class AppListJSONParser {
    AppListListener objAppListListener;

    /**
     * Reads application_name, application_link and icon_link from each element, in array order. If
     * any element is not an object or lacks one of these keys, the whole result is null rather
     * than a partial list. An empty array gives an empty list.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray fullArray) {
        ArrayList<AppList> appLists = new ArrayList<AppList>();
        try {
            for (int i = 0; i < fullArray.length(); i++) {
                AppList objAppList = new AppList();
                objAppList.setAppName(fullArray.getJSONObject(i)
                        .getString("application_name"));
                objAppList.setAppUrl(fullArray.getJSONObject(i)
                        .getString("application_link"));
                objAppList.setAppImage(fullArray.getJSONObject(i).getString(
                        "icon_link"));
                appLists.add(objAppList);
            }
        } catch (Exception e) {
            return null;
        }
        return appLists;
    }

    public void SelectAllApps(final Context context, final String url, final boolean isExit) {
        try {
            // Each call creates a new request queue, stopped once its one answer has come.
            final RequestQueue rq = Volley.newRequestQueue(context);

            // The address joins the Globals base, then url, a slash and the app id. url is used as
            // given, so any separator it needs must already be in the base or in url.
            String URL = Globals.strURL + url + "/" + Globals.APP_ID;

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, URL,
                    new JSONObject(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject object) {
                    // The queue was created for this one request, so it is stopped before the
                    // reply is handled.
                    rq.stop();
                    try {
                        Log.e("reponse v splash", object.toString());
                        if (object != null) {
                            if (isExit) {
                                // The raw reply is saved before the link fields are read. It stays
                                // stored even if a later getString throws and the listener
                                // receives null.
                                Globals.setPrefString(context, "exit_json", object.toString());
                            } else {
                                Globals.setPrefString(context, "splash_json", object.toString());
                            }

                            Globals.privacyPolicy = object.getString("privacy_link");
                            Globals.accountLink = object.getString("ac_link");

                            JSONArray fullArray = object.getJSONArray("data");
                            if (fullArray != null) {
                                // Precondition: the context must implement AppListListener,
                                // because it is cast to that type at delivery time.
                                objAppListListener = (AppListListener) context;
                                objAppListListener.OnAppListReceived(SetAppListPropertiesFromJSONArray(fullArray), isExit);
                            }
                        } else {
                            objAppListListener = (AppListListener) context;
                            objAppListListener.OnAppListReceived(null, isExit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        objAppListListener = (AppListListener) context;
                        objAppListListener.OnAppListReceived(null, isExit);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley error, such as a timeout or a failing status code, stops the
                    // queue and sends null to the listener.
                    rq.stop();
                    Log.e("Error", "Error: " + error.getMessage());
                    objAppListListener = (AppListListener) context;
                    objAppListListener.OnAppListReceived(null, isExit);

                }
            });
            rq.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown while building or queuing the request also end in a null callback,
            // with the same isExit flag.
            objAppListListener = (AppListListener) context;
            objAppListListener.OnAppListReceived(null, isExit);
        }
    }

    /**
     * Implemented by the context passed to SelectAllApps. It receives the parsed list or null,
     * together with the flag the request was started with.
     */
    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> appLists, boolean isExit);
    }
}
