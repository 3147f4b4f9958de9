/*
 * Stand-in for Realm's RealmQuery: conditions on named fields of the objects kept by the
 * in-memory store in io.realm.Realm (a stand-in too), matched through reflection. Numbers are
 * compared by value, so an int field equals an Integer or a Long argument.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        conditions.add(new Object[]{fieldName, value, Boolean.TRUE});
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        conditions.add(new Object[]{fieldName, value, Boolean.FALSE});
        return this;
    }

    /**
     * A live result: it reflects later writes to the store.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The largest value of a numeric field among the matching objects, or null when none match.
     */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : run()) {
            Number value = (Number) Realm.valueOf(object, fieldName);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : Realm.snapshot(clazz)) {
            boolean match = true;
            for (Object[] c : conditions) {
                if (same(Realm.valueOf(object, (String) c[0]), c[1]) != (Boolean) c[2]) {
                    match = false;
                    break;
                }
            }
            if (match) {
                found.add((E) object);
            }
        }
        return found;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }
}
