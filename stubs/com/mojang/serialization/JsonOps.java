// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps: the JSON format over Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/** JSON values: numbers, booleans and strings as primitives, lists as arrays, maps as objects. */
public final class JsonOps implements DynamicOps<JsonElement> {

    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number number) {
        return new JsonPrimitive(number);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        return input instanceof JsonPrimitive primitive && primitive.isNumber()
                ? DataResult.success(primitive.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        return input instanceof JsonPrimitive primitive && primitive.isBoolean()
                ? DataResult.success(primitive.getAsBoolean())
                : DynamicOps.super.getBooleanValue(input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input instanceof JsonPrimitive primitive && primitive.isString()
                ? DataResult.success(primitive.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        return input instanceof JsonArray array
                ? DataResult.success(StreamSupport.stream(array.spliterator(), false))
                : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(entry -> object.add(entry.getFirst().getAsString(), entry.getSecond()));
        return object;
    }

    @Override
    public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject object)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        Map<JsonElement, JsonElement> map = new LinkedHashMap<>();
        object.entrySet().forEach(entry -> map.put(new JsonPrimitive(entry.getKey()), entry.getValue()));
        return DataResult.success(MapLike.forMap(map, this));
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
