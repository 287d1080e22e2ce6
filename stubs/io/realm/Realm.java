package io.realm;

/**
 * Stand-in for the Realm database, which runs only on devices. The default database is the JSON
 * file named by the system property realm.file: one array of objects per model class, under the
 * class's simple name.
 */
public class Realm {
    private static final Realm INSTANCE = new Realm();

    public static Realm getDefaultInstance() {
        return INSTANCE;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }
}
