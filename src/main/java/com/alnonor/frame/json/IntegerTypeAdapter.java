/*
 * Gson adapter for integers that turns JSON null, a null reader or any value that cannot be read
 * as an int into 0, and writes a null Integer as 0.
 */
package com.alnonor.frame.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override public Integer read(JsonReader in) {
        if (in == null) return 0;
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0;
            }
            // nextInt throws for numbers that aren't whole or don't fit in an int, e.g. 1.5 or
            // 3000000000, so both are skipped and read as 0.
            return in.nextInt();
        } catch (Exception e) {
            try {
                in.skipValue();
            } catch (Exception ignored) {
                // the value stays unread; 0 is still returned
            }
            return 0;
        }
    }

    @Override public void write(JsonWriter out, Integer value) throws IOException {
        if (out == null) return;
        out.value(value == null ? 0 : value);
    }
}
