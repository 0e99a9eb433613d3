/*
 * Declares MyOrderTwoAdapter as a class with no fields or methods.
 */
package com.dralezo.qinlaile.activity.associator.my_order;

public class MyOrderTwoAdapter {
}
