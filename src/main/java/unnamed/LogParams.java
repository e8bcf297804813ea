/*
 * LinkedHashMap keeps the pairs in the order given, and keys become strings. A trailing key with
 * no value is dropped, so ("a", 1, "b") gives {a=1}. A repeated key keeps its first position but
 * its last value.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values attached to a log event, given as key, value, key, value ...
 */
public class LogParams {
    private Map<String, Object> values = new LinkedHashMap<>();

    public LogParams(Object... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            values.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
