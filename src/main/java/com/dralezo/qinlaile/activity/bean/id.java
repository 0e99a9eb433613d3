/*
 * Declares an empty annotation type with no elements, retention or target settings.
 */
package com.dralezo.qinlaile.activity.bean;

public @interface id {
}
