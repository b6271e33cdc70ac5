/*
 * Keeps the app's saved settings in one private SharedPreferences file named "preferences": a
 * favorites list of integer ids stored as JSON through Gson, profile strings, and on/off toggles.
 * Each put method writes with apply(), so the value is visible to later reads at once while the
 * disk write happens in the background. Each getter returns a fixed default when its key was never
 * written.
 */
package special.app.photocontacts.ultin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShareUltil {
    /**
     * Every instance opens the same named file, so values written through one instance are read
     * back by another.
     */
    private SharedPreferences preferences;

    public ShareUltil(Context context) {
        preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }


    // favorites are stored as a JSON array of ids
    public ArrayList<Integer> getArrFar() {
        String json = preferences.getString("key_favorite", "");
        // An empty string is the default, meaning no list was ever saved, so a new empty list is
        // returned without parsing.
        if (json.isEmpty()){
            return new ArrayList<>();
        }else {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the Integer element type, so Gson builds
            // Integer values instead of its untyped number default.
            Type type = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            return gson.fromJson(json, type);
        }
    }

    public void putArrFar(ArrayList<Integer> arrayList) {
        preferences.edit().putString("key_favorite", new Gson().toJson(arrayList)).apply();
    }

    // avatar
    public void putAvatar(String avatar) {
        preferences.edit().putString("avatar", avatar).apply();
    }

    public String getAvatar() {
        return preferences.getString("avatar", "");
    }

    // name
    public void putMyName(String name) {
        preferences.edit().putString("name", name).apply();
    }

    public String getMyName() {
        // An unset name comes back as the literal text "null", unlike avatar and email, which
        // default to "".
        return preferences.getString("name", "null");
    }
    // number
    public void putMyNumber(String number) {
        preferences.edit().putString("number", number).apply();
    }

    public String getMyNumber() {
        return preferences.getString("number", "null");
    }

    // email
    public void putMyEmail(String email) {
        preferences.edit().putString("email", email).apply();
    }

    public String getMyEmail() {
        return preferences.getString("email", "");
    }

    public void putShowIn(boolean in) {
        preferences.edit().putBoolean("show_in", in).apply();
    }

    public boolean isShowIn() {
        // Display and feedback toggles default to true until explicitly stored.
        return preferences.getBoolean("show_in", true);
    }

    public void putShowOut(boolean out) {
        preferences.edit().putBoolean("show_out", out).apply();
    }

    public boolean isShowOut() {
        return preferences.getBoolean("show_out", true);
    }


    //sound
    public void putSoundKey(boolean sound) {
        preferences.edit().putBoolean("sound_key", sound).apply();
    }

    public boolean isSoundKey() {
        return preferences.getBoolean("sound_key", true);
    }

    // vibration
    public void putVibration(boolean b) {
        preferences.edit().putBoolean("vibration", b).apply();
    }

    public boolean isVibration() {
        return preferences.getBoolean("vibration", true);
    }
}
