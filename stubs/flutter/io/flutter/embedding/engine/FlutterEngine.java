// Stand-in for the Flutter engine, which no registry here serves: only what activities_home calls.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    /** The stand-in runs no Dart code and holds nothing native, so there is nothing to release. */
    public void destroy() {
    }
}
