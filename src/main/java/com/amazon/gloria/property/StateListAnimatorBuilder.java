/*
 * Holds the resource id of a state list animator, set once at construction.
 */
package com.amazon.gloria.property;

/**
 * A state list animator given by its resource id.
 */
public class StateListAnimatorBuilder {
    private final int mId;

    public StateListAnimatorBuilder(int resId) {
        mId = resId;
    }
}
