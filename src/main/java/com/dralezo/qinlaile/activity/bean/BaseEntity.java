package com.dralezo.qinlaile.activity.bean;

import java.io.Serializable;

/**
 * Superclass of the beans; Serializable so they can be put into an Intent.
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
