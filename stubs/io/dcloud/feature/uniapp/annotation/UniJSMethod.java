/*
 * Stand-in for the uni-app runtime (io.dcloud, not served): marks a module method that pages may
 * call. The host runs it on the main thread when uiThread is true, otherwise on its JS thread.
 */
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    boolean uiThread() default true;

    /** The name pages call it by; empty means the method's own name. */
    String alias() default "";
}
