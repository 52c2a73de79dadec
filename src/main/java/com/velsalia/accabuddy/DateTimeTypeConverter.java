/*
 * Turns a Joda DateTime into a single JSON string with toString, and deserialize parses that same
 * text back. A value written by serialize can therefore be read again.
 */
package com.velsalia.accabuddy;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

/**
 * Gson converter for Joda DateTime: written as its ISO-8601 text and read back from it.
 */
public class DateTimeTypeConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

	@Override
	public JsonElement serialize(DateTime src, Type srcType, JsonSerializationContext context) {
		return new JsonPrimitive(src.toString());
	}

	@Override
	public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		// The instant survives the round trip, but Joda places the parsed value in the default
		// time zone, not the zone it was written in.
		return new DateTime(json.getAsString());
	}
}
