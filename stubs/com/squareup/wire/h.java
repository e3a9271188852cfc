// Stand-in for wire's field annotation under its shortened name h, which the CoLocator SDK's
// messages use and the served wire-runtime 1.8.0 lacks: a = tag, b = type, c = label,
// d = message type.
package com.squareup.wire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface h {

    int a();

    Message.Datatype b() default Message.Datatype.MESSAGE;

    Message.Label c() default Message.Label.OPTIONAL;

    Class<? extends Message> d() default Message.class;
}
