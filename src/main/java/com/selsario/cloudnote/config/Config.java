/*
 * Holds a single compile-time flag, RELEASE, set to true.
 */
package com.selsario.cloudnote.config;

public class Config {
	public static final boolean RELEASE = true;
}
