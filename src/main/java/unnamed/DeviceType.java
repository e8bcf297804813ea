package unnamed;

import java.util.HashMap;
import java.util.Map;

public enum DeviceType {
    PHONE(""),
    TABLET(""),
    BROWSER("");

    private static Map<String, DeviceType> byValue = new HashMap<>();
    static {
        for ( DeviceType con : values() ) {
            byValue.put( con.getValue(), con );
        }
    }

    private String value;

    DeviceType(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }
}
