package com.amazon.gloria.binding;

/**
 * Named values that templates refer to: constants, resources and script functions.
 */
public interface IAttributes {
    /**
     * @return the value stored under name, or null when there is none
     */
    Object get(String name);
}
