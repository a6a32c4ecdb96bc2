/*
 * Declares an empty public class with no fields or methods.
 */
package com.rennotra;

public class DataBindingTriggerClass {
}
