package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the object storage that OssManager uploads to: POST oss/upload (multipart: "key" and
 * "file") keeps the bytes under the key; GET oss/KEY gives them back (404 when unknown).
 */
class Oss {
    static void serve(StandInServer server, HttpExchange ex, String rest, byte[] raw) throws IOException {
        Store store = server.store;
        if ("POST".equals(ex.getRequestMethod()) && rest.equals("upload")) {
            Map<String, Multipart.Part> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), raw);
            Multipart.Part key = parts.get("key");
            Multipart.Part file = parts.get("file");
            if (key == null || file == null) {
                StandInServer.send(ex, 400, "{\"msg\":\"key and file\"}");
                return;
            }
            synchronized (store) {
                store.objects.put(key.text(), file.bytes);
            }
            StandInServer.send(ex, 200, "{\"key\":\"" + key.text() + "\"}");
            return;
        }
        byte[] bytes;
        synchronized (store) {
            bytes = store.objects.get(rest);
        }
        if (bytes == null) {
            StandInServer.send(ex, 404, "{\"msg\":\"no object\"}");
        } else {
            StandInServer.send(ex, 200, bytes, "application/octet-stream");
        }
    }
}
