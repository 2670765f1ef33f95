/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.sellalin.kai.watchat;

public class ActivityListener {
}
