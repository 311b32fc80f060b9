// Stand-in for the Flutter engine, which no registry here serves: only what activities_home calls.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/** Keeps the handler set for each channel name; invokeMethod stands for a call from the Dart side. */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        handlers.get(channel).onMethodCall(call, result);
    }
}
