/*
 * Holds permission name strings: C2D_MESSAGE and one equal to the package name.
 */
package com.ralvevik.easepool;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ralvevik.easepool.permission.C2D_MESSAGE";
		public static final String easepool = "com.ralvevik.easepool";
	}
}
