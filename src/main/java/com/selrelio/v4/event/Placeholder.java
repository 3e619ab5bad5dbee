/*
 * Declares an empty public class with no fields or methods.
 */
package com.selrelio.v4.event;

public class Placeholder {
}
