/*
 * Declares an empty public class that holds no state or behavior.
 */
package com.cydatra.fiery.call;

public class Info {
}
