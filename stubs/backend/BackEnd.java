/*
 * Stand-in for the game's back end (see README): the content server and the receipt-verification
 * server, on NanoHTTPD, on a port of this machine (default 8081).
 * GET with "payload" (Base64 JSON {"payload":{..., "UserId":...}}) answers the offers of the store
 * catalogue, {"Data":{"OffersByType":{"Tickets":{"Items":[{"Sku","SignedItem"}]},"Coins":{...}}}},
 * each SignedItem made from the SKU and the UserId. POST of a receipt: it holds no payments, so it
 * answers unpaid, {"Success":false,"ErrorCode":666005}, or 666001 for a payload it can't read.
 * Start: mvn -B -q compile exec:exec -Dexec.executable=java -Dexec.args="-cp %classpath backend.BackEnd 8081"
 */
package backend;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

public class BackEnd extends NanoHTTPD {
    static final int PAYLOAD_ERROR = 666001, VERIFICATION_ERROR = 666005;

    public BackEnd(int port) {
        super("localhost", port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        new BackEnd(port).start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Back end on http://localhost:" + port + "/ (GET ?payload= for offers, POST a receipt to verify it)");
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            if (Method.POST.equals(session.getMethod())) {
                new JSONObject(body(session));
                return json(Response.Status.OK, "{\"Success\":false,\"ErrorCode\":" + VERIFICATION_ERROR + "}");
            }
            List<String> payload = session.getParameters().get("payload");
            String userId = new JSONObject(new String(Base64.getDecoder().decode(payload.get(0)), StandardCharsets.UTF_8))
                    .getJSONObject("payload").getString("UserId");
            return json(Response.Status.OK, offers(userId).toString());
        } catch (JSONException | IllegalArgumentException | NullPointerException | IOException e) {
            return json(Response.Status.BAD_REQUEST, "{\"Success\":false,\"ErrorCode\":" + PAYLOAD_ERROR + "}");
        }
    }

    /** The catalogue's offers grouped by type, each signed for the user. */
    static JSONObject offers(String userId) throws JSONException {
        JSONObject items = Catalogue.items();
        JSONObject byType = new JSONObject();
        for (Iterator<String> skus = items.keys(); skus.hasNext();) {
            String sku = skus.next();
            String type = items.getJSONObject(sku).getString("type");
            if (!byType.has(type)) {
                byType.put(type, new JSONObject().put("Items", new org.json.JSONArray()));
            }
            String signed = Base64.getEncoder().encodeToString(new JSONObject().put("Sku", sku).put("UserId", userId)
                    .toString().getBytes(StandardCharsets.UTF_8));
            byType.getJSONObject(type).getJSONArray("Items").put(new JSONObject().put("Sku", sku).put("SignedItem", signed));
        }
        return new JSONObject().put("Data", new JSONObject().put("OffersByType", byType));
    }

    /** The request body; the app sends it chunked. */
    private static String body(IHTTPSession session) throws IOException {
        InputStream in = session.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(session.getHeaders().get("transfer-encoding"))) {
            for (int size; (size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) {
                for (int i = 0; i < size; i++) {
                    out.write(in.read());
                }
            }
            line(in);
        } else {
            String length = session.getHeaders().get("content-length");
            for (int i = 0, n = length == null ? 0 : Integer.parseInt(length); i < n; i++) {
                out.write(in.read());
            }
        }
        return out.toString("UTF-8");
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != '\n' && c != -1;) {
            sb.append((char) c);
        }
        return sb.toString();
    }

    private static Response json(Response.Status status, String text) {
        return newFixedLengthResponse(status, "application/json", text);
    }
}
