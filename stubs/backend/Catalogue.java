/*
 * Stand-in data (see README): the store catalogue, read by the store stand-ins and the back end.
 * catalogue.json maps each SKU to its type (Coins or Tickets), title, description, price, currency
 * and price in micros.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Catalogue {
    private Catalogue() {
    }

    /** SKU to item, in the file's order. */
    public static JSONObject items() throws JSONException {
        try (InputStream in = Catalogue.class.getResourceAsStream("catalogue.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException e) {
            throw new JSONException("catalogue unreadable: " + e);
        }
    }
}
