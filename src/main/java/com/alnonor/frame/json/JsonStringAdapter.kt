package com.alnonor.frame.json

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

class JsonStringAdapter : TypeAdapter<String>() {
    // Null and empty values are written as an empty string
    @Throws(IOException::class)
    override fun write(writer: JsonWriter?, value: String?) {
        // A null writer silently drops the value instead of throwing.
        writer?.value(if (value.isNullOrEmpty()) "" else value)
    }

    // JSON null and unreadable values are read as an empty string
    override fun read(reader: JsonReader?): String {
        if (reader == null) {
            return ""
        }
        try {
            // The null token must be consumed, or the reader stays on it and the next read fails.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return ""
            }
            // Numbers and booleans are accepted by nextString; objects and arrays throw and fall
            // through to the empty string.
            return reader.nextString()
        } catch (e: Exception) {
            return ""
        }
    }
}
