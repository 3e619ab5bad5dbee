/*
 * Marks listener methods with an integer event id, kept at runtime so EventCenter can read it by
 * reflection, and defines the id constants.
 */
package com.selrelio.v4.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface EventID {

    int EVENT_BEGIN_ID = 0;
    int EVENT_SYSTEM_MESSAGE_ID = EVENT_BEGIN_ID + 2;
    // Ids only need to be unique within one listener interface, because lookup goes by interface
    // first.
    int EVENT_MY_ID = EVENT_BEGIN_ID + 2;
    int EVENT_SYSTEM_STATUS_ID = EVENT_BEGIN_ID + 1;
    int EVENT_RECEIVE_MESSAGE_ID = EVENT_BEGIN_ID + 4097;
    int EVENT_TEST_ID = EVENT_BEGIN_ID + 1;

    int id();

}
