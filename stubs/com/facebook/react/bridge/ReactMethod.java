/*
 * Stand-in for React Native (react-android), which is not served and whose JavaScript engine
 * cannot run on the JVM: marks a module method that the JavaScript side may call.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
