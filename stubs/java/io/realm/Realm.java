/*
 * Stand-in for Realm's Realm (the real one needs a native library and a build-time enhancer):
 * a small in-memory object store, one per process. Objects are kept per class in insertion order;
 * queries match fields by name through reflection (see RealmQuery). Writes must happen inside a
 * write transaction, as with Realm. Nothing is written to disk: the store lasts as long as the
 * process (or, under Robolectric, the test class loader).
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    private static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();
    private static final Realm INSTANCE = new Realm();
    /** Bumped on every write, so live results know when to look again. */
    static int version;
    private static boolean inTransaction;
    /** getDefaultInstance calls not yet closed: as with Realm, a closed instance can't be used. */
    private static int open;

    private Realm() {
    }

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        open++;
        return INSTANCE;
    }

    public void close() {
        checkOpen();
        open--;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        checkOpen();
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
    }

    /** Ends the write transaction; the stand-in keeps no undo record, so its writes stay. */
    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    /**
     * Runs the transaction at once on the calling thread (the store lives in memory), then reports
     * the outcome.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            commitTransaction();
            onError.onError(e);
            return;
        }
        commitTransaction();
        onSuccess.onSuccess();
    }

    /**
     * Stores the object; fails if one with the same primary key is stored already.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        if (findByKey(object) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + keyOf(object));
        }
        table(object.getClass()).add(object);
        version++;
        return object;
    }

    /**
     * Stores the object, or copies its fields onto the stored object with the same primary key
     * and returns that one.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        E stored = findByKey(object);
        version++;
        if (stored == null) {
            table(object.getClass()).add(object);
            return object;
        }
        if (stored != object) {
            try {
                for (Field f : fields(object.getClass())) {
                    f.set(stored, f.get(object));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return stored;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    // ---- the store, used by RealmObject, RealmQuery and RealmResults ----

    static void delete(RealmObject object) {
        checkInTransaction();
        if (table(object.getClass()).remove(object)) {
            version++;
        }
    }

    static List<RealmObject> snapshot(Class<?> clazz) {
        return new ArrayList<>(table(clazz));
    }

    static Object valueOf(RealmObject object, String fieldName) {
        for (Field f : fields(object.getClass())) {
            if (f.getName().equals(fieldName)) {
                try {
                    return f.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass().getSimpleName());
    }

    private static void checkOpen() {
        if (open == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private static void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private static List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = TABLES.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }

    private static Object keyOf(RealmObject object) {
        for (Field f : fields(object.getClass())) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                try {
                    return f.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E findByKey(E object) {
        Object key = keyOf(object);
        if (key == null) {
            return null;
        }
        for (RealmObject stored : table(object.getClass())) {
            if (stored == object || Objects.equals(keyOf(stored), key)) {
                return (E) stored;
            }
        }
        return null;
    }
}
