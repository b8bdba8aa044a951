// Stand-in for com.google.devtools.build.android.desugar.runtime.ThrowableExtension, not the real
// desugar runtime: only printStackTrace, which prints the throwable's stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
