/*
 * Saves and reads string values by key in a SecurePreferences file named secure_prefs.xml;
 * saveData writes with apply, so it does not wait for the write to finish, and getData returns
 * null for a key never saved.
 */
package lorvivan.lorvivanVF;

import android.content.Context;

import com.securepreferences.SecurePreferences;

public class MyPreferences {
    private SecurePreferences securePreferences;

    public MyPreferences(Context context) {
        securePreferences = new SecurePreferences(context, "your-encryption-key", "secure_prefs.xml");
    }

    public void saveData(String key, String value) {
        securePreferences.edit().putString(key, value).apply();
    }

    public String getData(String key) {
        return securePreferences.getString(key, null);
    }
}
