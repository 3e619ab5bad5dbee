/*
 * Shim for the desugar tool's runtime class ThrowableExtension
 * (com.google.devtools.build.android.desugar.runtime), which the desugar step puts into a build and
 * no Maven registry serves: the two calls hand on to Throwable.printStackTrace.
 */
package com.google.devtools.build.android.desugar.runtime;

import java.io.PrintWriter;

public final class ThrowableExtension {

	public static void printStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}

	public static void printStackTrace(Throwable throwable, PrintWriter writer) {
		throwable.printStackTrace(writer);
	}
}
