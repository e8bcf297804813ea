/*
 * Reads and writes single values in the private SharedPreferences file "pref", opening it again on
 * each call, and keeps the login flag under the key "isLoggedIn".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    Context context;
    public PrefStore(Context context) {
        this.context=context;

    }
    public Boolean getBoolean(String key,Boolean defValue){
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getBoolean(key,defValue);
    }

    public String getString(String key,String defValue){
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString(key,defValue);
    }
    public void putBoolean(String key,Boolean value){
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread before returning.
        pref.edit().putBoolean(key,value).commit();
    }

    public void putString(String key,String value){
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        pref.edit().putString(key,value).commit();
    }

    public void setLoggedIn(boolean isLoggedIn) {
        putBoolean("isLoggedIn", isLoggedIn);
    }

    public boolean isLoggedIn() {
      // A device that never stored the flag counts as logged out.
      return getBoolean("isLoggedIn", false);

    }

}
