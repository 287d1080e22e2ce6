package io.realm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Realm's query (see Realm): reads the class's array from the JSON file and keeps the
 * objects whose fields equal every value asked for.
 */
public class RealmQuery<E> {
    private final Class<E> clazz;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * Takes only Integer values, where Realm overloads equalTo for many types.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        conditions.put(fieldName, value);
        return this;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        String file = System.getProperty("realm.file");
        if (file == null || !Files.exists(Paths.get(file)))
            return results;
        try {
            JsonArray array = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"))
                    .getAsJsonObject().getAsJsonArray(clazz.getSimpleName());
            if (array == null)
                return results;
            Gson gson = new Gson();
            for (JsonElement element : array) {
                E object = gson.fromJson(element, clazz);
                if (matches(object))
                    results.add(object);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(E object) throws ReflectiveOperationException {
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            // An unknown field name fails only once an object is checked, and never when the array
            // is empty, as IllegalStateException; Realm's equalTo rejects it at once with
            // IllegalArgumentException.
            Field field = clazz.getDeclaredField(condition.getKey());
            field.setAccessible(true);
            if (!Objects.equals(field.get(object), condition.getValue()))
                return false;
        }
        return true;
    }
}
