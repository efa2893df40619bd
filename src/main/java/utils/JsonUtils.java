/*
 * Converts objects to and from JSON with one Gson built once when the class loads. Both methods go
 * through that instance, so the Date handling below applies to every call.
 */
package utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.util.Date;

/**
 * JSON through Gson; dates travel as epoch milliseconds, lists come out as mutable ArrayLists.
 */
public class JsonUtils {
    /**
     * Dates are written as getTime() numbers and read back with getAsLong, so a date given as
     * non-numeric text fails to parse.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(date.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
            .create();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
