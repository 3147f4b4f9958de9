/*
 * Stand-in for Realm's RealmObject: the base class of the objects kept in the in-memory store of
 * io.realm.Realm (a stand-in too). A stored object is the store's own instance, so changes made to
 * it are what later queries see.
 */
package io.realm;

public abstract class RealmObject {

    /**
     * Removes this object from the store; must run inside a write transaction.
     */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
