package unnamed;

import java.util.HashMap;
import java.util.Map;

public enum Platform {
    ANDROID("", "android"),
    IOS("", "");

    private static Map<String, Platform> byValue = new HashMap<>();
    static {
        for ( Platform con : values() ) {
            byValue.put( con.getKey(), con );
        }
    }

    private String key;
    private String value;

    Platform(String key, String value){
        this.key = key;
        this.value = value;
    }

    public String getKey(){
        return key;
    }

    public String getValue(){
        return value;
    }
}
