/*
 * Declares an empty public class with no fields or methods.
 */
package com.velrazo.yggp;

public class DataBindingTriggerClass{
}
