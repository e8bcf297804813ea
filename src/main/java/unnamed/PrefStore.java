package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every accessor works on the same private "pref" file. Keys written here, such as REGION_ID,
 * CITY_ID and isLoggedIn, are read back by other classes under the same names.
 */
public class PrefStore {
    Context context;
    public PrefStore(Context context) {
        this.context=context;

    }
    /**
     * The default is returned only when the key is absent. A null default is unboxed here and
     * throws.
     */
    public Boolean getBoolean2(String var_key,Boolean var_value){
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getBoolean(var_key,var_value);
    }

    public String getString2(String var_key,String var_value){
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString(var_key,var_value);
    }
    public void putBoolean2(String var_key,Boolean var_value){
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread. Its success flag is ignored.
        pref.edit().putBoolean(var_key,var_value).commit();
    }

    public void putString2(String var_key,String var_value){
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        pref.edit().putString(var_key,var_value).commit();
    }

    public void setLoggedIn(boolean isLoggedIn) {
        putBoolean2("isLoggedIn", isLoggedIn);
    }

    /**
     * Reads false until setLoggedIn has stored a value.
     */
    public boolean isLoggedIn() {
      return getBoolean2("isLoggedIn", false);

    }

}
