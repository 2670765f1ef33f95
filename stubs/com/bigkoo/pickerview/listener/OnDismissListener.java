/*
 * Stand-in for the picker library's OnDismissListener (that library is not served by any registry
 * here): told of every dismissal of a picker, whether or not a time was confirmed.
 */
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
