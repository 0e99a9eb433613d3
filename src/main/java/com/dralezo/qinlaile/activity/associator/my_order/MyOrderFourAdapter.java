/*
 * Public class with no fields, methods or constructors beyond the default.
 */
package com.dralezo.qinlaile.activity.associator.my_order;

public class MyOrderFourAdapter {
}
