/*
 * Exception whose message always begins with a fixed library tag followed by the given text.
 */
package iccc;

import util.Strings;

public final class IcccException extends Exception {
   public IcccException(String message) {
      super(Strings.concat("com.samsung.android.iccclib:3:3.8: ", message));
   }

   public IcccException(String message, Exception cause) {
      super("com.samsung.android.iccclib:3:3.8: ".concat(message), cause);
   }
}
