package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in server's state, in memory: what the app cannot create itself comes from seed.json (the
 * company, its departments and staff, the app list, ...); accounts, tokens, SMS codes and everything
 * the app sends are kept here as it runs.
 */
public class Store {
    /** seed.json's top-level collections, changed in place as the app works. */
    public final JsonObject data;
    private final Map<String, Integer> tokens = new HashMap<>();
    /** Tokens ended by a later login of the same account (answered 423: logged in on another device). */
    public final java.util.Set<String> replaced = new java.util.HashSet<>();
    /** The SMS codes the server "sent": phone + ":" + type -> code. A test reads them here. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Files stored under their object key (object storage for OssManager). */
    public final Map<String, byte[]> objects = new HashMap<>();
    private final Random random = new Random();

    Store(JsonObject data) {
        this.data = data;
    }

    static Store fromSeed() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    public JsonArray list(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The first object of a collection whose field equals the value (compared as strings). */
    public JsonObject find(String name, String field, Object value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) return o;
        }
        return null;
    }

    public int nextId(String name) {
        int max = 0;
        for (JsonElement e : list(name)) {
            JsonElement id = e.getAsJsonObject().get("id");
            if (id != null && !id.isJsonNull()) max = Math.max(max, id.getAsInt());
        }
        return max + 1;
    }

    public JsonObject user(int id) {
        return find("users", "id", id);
    }

    public Integer userOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public String login(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.entrySet().removeIf(e -> e.getValue() == userId && replaced.add(e.getKey()));
        tokens.put(token, userId);
        return token;
    }

    public void logout(String token) {
        tokens.remove(token);
    }

    public String sendCode(String phone, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone + ":" + type, code);
        return code;
    }

    public boolean codeOk(String phone, int type, String code) {
        return code != null && code.equals(smsCodes.get(phone + ":" + type));
    }
}
