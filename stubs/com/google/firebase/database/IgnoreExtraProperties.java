// Stand-in for com.google.firebase.database.IgnoreExtraProperties: properties a stored value has and the class
// lacks are skipped when it is read; the database stand-in skips them for every class.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
