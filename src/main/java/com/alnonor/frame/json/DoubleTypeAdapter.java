/*
 * Gson adapter for doubles that reads JSON null, a null reader or any unparseable value as 0, and
 * writes a null Double as 0 rather than as JSON null.
 */
package com.alnonor.frame.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class DoubleTypeAdapter extends TypeAdapter<Double> {

    @Override public Double read(JsonReader in) {
        if (in == null) return 0D;
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0D;
            }
            // JsonReader also accepts numeric strings here, so "2.5" reads as 2.5, while "abc"
            // throws and ends up as 0 through the catch.
            return in.nextDouble();
        } catch (Exception e) {
            try {
                in.skipValue();
            } catch (Exception ignored) {
                // The value cannot be skipped; 0 is still returned.
            }
            return 0D;
        }
    }

    @Override public void write(JsonWriter out, Double value) throws IOException {
        if (out == null) return;
        out.value(value == null ? 0D : value);
    }
}
