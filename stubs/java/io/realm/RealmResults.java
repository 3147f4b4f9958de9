/*
 * Stand-in for Realm's RealmResults: the objects a RealmQuery matches in the in-memory store of
 * io.realm.Realm (a stand-in too). Like Realm's, it is live: after any write to the store it looks
 * again, so deleted objects drop out and new matching ones appear. The elements are the store's
 * own instances.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final String sortField;
    private List<E> items;
    private int seenVersion = -1;

    RealmResults(RealmQuery<E> query, String sortField) {
        this.query = query;
        this.sortField = sortField;
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    /**
     * The same objects in ascending order of the field (nulls first).
     */
    public RealmResults<E> sort(String fieldName) {
        return new RealmResults<>(query, fieldName);
    }

    /**
     * Deletes every object in these results from the store; must run inside a write transaction.
     */
    public boolean deleteAllFromRealm() {
        List<E> doomed = new ArrayList<>(items());
        for (E object : doomed) {
            Realm.delete(object);
        }
        return !doomed.isEmpty();
    }

    private List<E> items() {
        if (items == null || seenVersion != Realm.version) {
            seenVersion = Realm.version;
            items = query.run();
            if (sortField != null) {
                Collections.sort(items, new Comparator<E>() {
                    @Override
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    public int compare(E a, E b) {
                        Comparable x = (Comparable) Realm.valueOf(a, sortField);
                        Comparable y = (Comparable) Realm.valueOf(b, sortField);
                        if (x == null || y == null) {
                            return x == null ? (y == null ? 0 : -1) : 1;
                        }
                        return x.compareTo(y);
                    }
                });
            }
        }
        return items;
    }
}
