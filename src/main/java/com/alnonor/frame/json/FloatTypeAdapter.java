/*
 * Gson adapter for floats that maps JSON null, a null reader or an unreadable value to 0, and
 * writes a null Float as 0 rather than as null.
 */
package com.alnonor.frame.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class FloatTypeAdapter extends TypeAdapter<Float> {

    @Override public Float read(JsonReader in) {
        if (in == null) return 0F;
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0F;
            }
            // Read as double, then narrowed: 1e40 becomes Float.POSITIVE_INFINITY, and other
            // values are rounded to float precision.
            return (float) in.nextDouble();
        } catch (Exception e) {
            try {
                in.skipValue();
            } catch (Exception ignored) {
            }
            return 0F;
        }
    }

    @Override public void write(JsonWriter out, Float value) throws IOException {
        if (out == null) return;
        // The cast selects JsonWriter.value(Number) for the boxed Float.
        out.value((Number) (value == null ? 0F : value));
    }
}
