// Stand-in for Firebase Performance's Trace: stop() writes the trace's name and duration to the log.
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {
    private final String name;
    private final long startNanos = System.nanoTime();

    public Trace(String name) {
        this.name = name;
    }

    public void stop() {
        Log.v("FirebasePerformance", "trace " + name + " took " + (System.nanoTime() - startNanos) / 1000 + " us");
    }
}
