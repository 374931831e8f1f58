/*
 * Gson adapter that turns a timestamp string with a numeric offset into a Joda DateTime.
 */
package pl.norletro.mobile.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateDeserializer implements JsonDeserializer<DateTime> {

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        String jsonDate = json.getAsJsonPrimitive().getAsString();
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ");
        // withOffsetParsed keeps the offset from the text as the result's zone instead of
        // converting to the default zone; text not matching the pattern exactly, such as one with
        // fractional seconds, makes Joda throw IllegalArgumentException.
        return formatter.withOffsetParsed().parseDateTime(jsonDate);
    }
}
