// Stand-in for Realm Java (io.realm.annotations.PrimaryKey): marks the field insertOrUpdate uses to find the
// object it replaces. Kept at run time so the in-memory store can read it by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
