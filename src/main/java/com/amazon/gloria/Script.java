/*
 * Declares the annotations that mark Java classes and members for script access. These include
 * property getters and setters named by value, wrapper classes naming the type they wrap, and
 * proxy hooks. Each nested annotation is kept at runtime for reflection; the outer Script
 * annotation sets no retention, so it is not.
 */
package com.amazon.gloria;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public @interface Script {
    @Retention(RetentionPolicy.RUNTIME)
    public @interface METHOD {}

    @Retention(RetentionPolicy.RUNTIME)
    public @interface GET {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface SET {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface CONSTANT {}

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Object {}

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Wrapper {
        public Class<?> value();
        public String name() default "";
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ProxyObject {
        public Class<?> value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface PROXY_GET {}

    @Retention(RetentionPolicy.RUNTIME)
    public @interface PROXY_HAS {}

    @Retention(RetentionPolicy.RUNTIME)
    public @interface PROXY_SET {}
}
