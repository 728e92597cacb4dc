// Stand-in for Realm (io.realm): the served library's native part is built for Android only and cannot load on a JVM.
// Objects live in memory, one store per configuration name, emptied by Realm.init (a process start). Queries return
// the stored objects themselves, so changes made to them stay; copyFromRealm gives detached copies.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    private static final Map<String, Long> versions = new HashMap<>();
    private static final Map<String, Map<Class<?>, List<RealmObject>>> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<RealmObject>> store;

    private Realm(Map<Class<?>, List<RealmObject>> store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    /**
     * Every store is emptied here, whereas Realm keeps its data in files across process starts.
     */
    public static synchronized void init(Context context) {
        versions.clear();
        stores.clear();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        RealmConfiguration config = defaultConfiguration;
        Map<Class<?>, List<RealmObject>> store = stores.computeIfAbsent(config.name, k -> new HashMap<>());
        Long version = versions.put(config.name, config.schemaVersion);
        // A lower schema version than the recorded one opens without error, unlike Realm, which
        // refuses it.
        if (version != null && version < config.schemaVersion) {
            if (config.migration == null) throw new IllegalStateException("Migration is required");
            config.migration.migrate(new DynamicRealm(store), version, config.schemaVersion);
        }
        return new Realm(store);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> List<E> table(Class<E> cls) {
        return (List<E>) (List<?>) store.computeIfAbsent(cls, k -> new ArrayList<>());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<>(table(cls));
    }

    // Changes go straight to the stored objects: a transaction only marks where they belong.
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /**
     * The transaction runs on the calling thread before this returns, unlike Realm, which runs it
     * on a background thread.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
        new Handler(Looper.getMainLooper()).post(onSuccess::onSuccess);
    }

    public void close() {
    }

    /**
     * No open transaction is required and a class with a primary key is accepted, where Realm
     * throws in both cases.
     */
    public <E extends RealmObject> E createObject(Class<E> cls) {
        E object = newInstance(cls);
        store(object, -1);
        return object;
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        // A second object with the same primary key is simply added, where Realm throws.
        return store(copy(object), -1);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        List<E> table = table((Class<E>) object.getClass());
        Field key = primaryKey(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (Objects.equals(read(table.get(i), key.getName()), read(object, key.getName()))) {
                table.get(i).realmList = null;
                return store(copy(object), i);
            }
        }
        return store(copy(object), -1);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copy(object));
        return copies;
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E store(E object, int replaceAt) {
        List<E> table = table((Class<E>) object.getClass());
        if (replaceAt < 0) table.add(object);
        else table.set(replaceAt, object);
        object.realmList = (List<RealmObject>) table;
        return object;
    }

    private static Field primaryKey(Class<?> cls) {
        for (Field field : cls.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        throw new IllegalArgumentException(cls.getName() + " has no @PrimaryKey field");
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        E copy = newInstance((Class<E>) object.getClass());
        try {
            for (Field field : object.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                field.set(copy, field.get(object));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    private static <E> E newInstance(Class<E> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls.getName() + " needs a no-argument constructor", e);
        }
    }

    static Object read(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName(), e);
        }
    }
}
