/*
 * Ties several properties together so their readiness for a bind can be checked as one.
 */
package com.amazon.gloria.property;

/**
 * Properties read together, such as an image url and its transform. The group is bound when any
 * of its members is bound, so it is ready at one bind only: the one with data when bound, the one
 * without data otherwise.
 */
public class BindingGroup {
    /**
     * Null members are allowed and ignored.
     */
    public static BindingGroup create(Property... properties) {
        return new BindingGroup(properties);
    }

    private final Property[] mProperties;

    private BindingGroup(Property[] properties) {
        mProperties = properties;
    }

    /**
     * Same rule as Property.ready, with the group bound when any non-null member is bound.
     */
    public boolean ready(Object data) {
        boolean bound = false;
        for (Property property : mProperties) {
            if (property != null && property.isBound()) {
                bound = true;
            }
        }
        // Bound with data gives true, bound with null data false, unbound with null data true, and
        // unbound with data false. An empty group, or one of only nulls, is unbound.
        return bound == (data != null);
    }
}
