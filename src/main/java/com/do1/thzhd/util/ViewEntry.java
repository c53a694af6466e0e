/*
 * Empty public class; it declares no fields or methods.
 */
package com.do1.thzhd.util;

public class ViewEntry {
}
