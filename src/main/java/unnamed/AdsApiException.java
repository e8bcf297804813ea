/*
 * IOException subtype that carries only a message, with no cause.
 */
package unnamed;

import java.io.IOException;

public final class AdsApiException extends IOException {

    public AdsApiException(String msg) {
        super(msg);
    }
}
