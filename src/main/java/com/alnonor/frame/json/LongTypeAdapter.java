/*
 * Gson adapter for longs that turns JSON null, a null reader or any value that cannot be read as a
 * long into 0, and writes a null Long as 0.
 */
package com.alnonor.frame.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class LongTypeAdapter extends TypeAdapter<Long> {

    @Override public Long read(JsonReader in) {
        if (in == null) return 0L;
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0L;
            }
            // Fractional or out-of-range numbers such as 2.5 or 1e20 make nextLong throw, so they
            // are skipped and returned as 0.
            return in.nextLong();
        } catch (Exception e) {
            try {
                in.skipValue();
            } catch (Exception ignored) {
                // Nothing more can be consumed; 0 is still returned.
            }
            return 0L;
        }
    }

    @Override public void write(JsonWriter out, Long value) throws IOException {
        if (out == null) return;
        out.value(value == null ? 0L : value);
    }
}
