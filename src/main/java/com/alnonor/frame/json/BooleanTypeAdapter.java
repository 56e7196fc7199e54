/*
 * Gson adapter that never fails on booleans: a null reader, JSON null or any unreadable token
 * reads as false, and a null Boolean is written as false rather than null.
 */
package com.alnonor.frame.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class BooleanTypeAdapter extends TypeAdapter<Boolean> {

    @Override public Boolean read(JsonReader in) {
        if (in == null) return false;
        try {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return false;
            }
            return in.nextBoolean();
        } catch (Exception e) {
            try {
                // Skipping the bad token, e.g. the string "yes", moves past it, so one malformed
                // field doesn't abort the rest of the object.
                in.skipValue();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    @Override public void write(JsonWriter out, Boolean value) throws IOException {
        if (out == null) return;
        out.value(value == null ? false : value);
    }
}
