package unnamed;

public class StringCodec {

    /**
     * Hands back the text as given: encoded values stay encoded.
     */
    public static String decode(String text) {
        return text;
    }
}
