/*
 * Holds one mutable, app-wide switch, isShowHomeHistory, starting true.
 */
package com.nornezo.wasuvideoplayer.config;

public class ViewConfig {
	public static boolean isShowHomeHistory = true;
}
