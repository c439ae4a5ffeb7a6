/*
 * Gson factory that changes how nulls are written for any class declaring at least one
 * @MetadataField field. Null ordinary members are dropped, while null metadata members are written
 * as explicit nulls. A member's JSON name comes from @SerializedName when present, or else from
 * the Java field name. Writing turns the value into a tree with the next adapter in line, strips
 * the ordinary nulls, and then writes the tree with null output forced on. Reading is passed
 * unchanged to that same adapter.
 */
package com.syvinor.shake.internal.helpers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.syvinor.shake.internal.MetadataField;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NullableAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Only the class's own fields are listed, so inherited fields are in neither list and
        // their nulls are not removed below.
        Field[] fields = type.getRawType().getDeclaredFields();

        List<String> metadataFieldNames = new ArrayList<>();
        List<String> ordinaryFieldNames = new ArrayList<>();

        // Find metadata and ordinary fields
        for (Field field : fields) {
            if (field.isAnnotationPresent(MetadataField.class)) {
                if (field.getAnnotation(SerializedName.class) != null) {
                    metadataFieldNames.add(field.getAnnotation(SerializedName.class).value());
                } else {
                    metadataFieldNames.add(field.getName());
                }
            } else {
                if (field.getAnnotation(SerializedName.class) != null) {
                    ordinaryFieldNames.add(field.getAnnotation(SerializedName.class).value());
                } else {
                    ordinaryFieldNames.add(field.getName());
                }
            }
        }

        // Returning null tells Gson this factory does not handle the type, so later factories
        // supply the adapter for classes without metadata fields.
        if (metadataFieldNames.size() == 0) {
            return null;
        }

        // getDelegateAdapter skips this factory, so the wrapper does not wrap itself again.
        TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<T>() {

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                JsonElement tree = delegate.toJsonTree(value);
                // A null reference has no fields to filter and is written as a plain null.
                if (tree.isJsonNull()) {
                    out.nullValue();
                    return;
                }
                // Expects the delegate to produce a JSON object; any other non-null tree makes
                // getAsJsonObject throw.
                JsonObject jObj = tree.getAsJsonObject();

                // For example, {"name":null,"meta":null,"id":5} with "meta" as the metadata field
                // becomes {"meta":null,"id":5}.
                for (String fieldName : ordinaryFieldNames) {
                    if (jObj.has(fieldName) && jObj.get(fieldName) instanceof JsonNull) {
                        jObj.remove(fieldName);
                    }
                }

                // Needed so the remaining nulls, which are only on metadata fields, reach the
                // output; the writer's own setting is put back afterwards for the fields that follow.
                boolean serializeNulls = out.getSerializeNulls();
                out.setSerializeNulls(true);

                elementAdapter.write(out, jObj);
                out.setSerializeNulls(serializeNulls);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // Reading does no filtering, so members that are absent from the JSON keep
                // whatever the delegate leaves them at.
                return delegate.read(in);
            }
        };
    }
}
