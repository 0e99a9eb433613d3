/*
 * Declares an empty adapter class with no fields, constructors or methods.
 */
package com.dralezo.qinlaile.activity.associator.my_order;

public class MyOrderFiveAdapter  {

}
