/*
 * Stand-in for Realm's @PrimaryKey annotation (Realm needs a native library and a build-time
 * enhancer, neither of which runs here). The in-memory store in io.realm.Realm reads it by
 * reflection to match objects in copyToRealm and copyToRealmOrUpdate.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
