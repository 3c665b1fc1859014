/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.melletix.melletix.pojo;

public class Doneclick {
}
