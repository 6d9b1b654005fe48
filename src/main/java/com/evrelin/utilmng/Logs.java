package com.evrelin.utilmng;

import android.util.Log;

/**
 * Just show somes Logs
 * Display the calling class and method of the sender
 */
public class Logs {

    /**
     * Off by default: nothing is logged and no stack is read.
     */
    public static boolean DEBUG = false;
    private static String packageStr = "com.evrelin";
    private static String key ="--";

    public Logs(){}

    /** Display Log.d */
    public static void d(Object o){
        if (DEBUG) {
            // A null message throws here, only while DEBUG is on.
            Log.d(key + getCurrentMethod(), o.toString());
        }
    }

    /** Display Log.e */
    public static void e(Object o){
        if (DEBUG) {
            Log.e(key + getCurrentMethod(), o.toString());
        }
    }

    /** Display Log.i */
    public static void i(Object o){
        if (DEBUG) {
            Log.i(key + getCurrentMethod(), o.toString());
        }
    }

    /** Display Log.w */
    public static void w(Object o){
        if (DEBUG) {
            Log.w(key + getCurrentMethod(), o.toString());
        }
    }

    /** Display a message to say "Deprecated", to mark usefully */
    public static void deprecated(){
        if (DEBUG) {
            Log.e(key + getCurrentMethod(), "Deprecated !");
        }
    }

    /** Get the calling class and method of the sender, without the package prefix */
    public static String getCurrentMethod() {
        // Kept when no frame matches.
        String res = "-";
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        for (StackTraceElement trace : stack) {
            if (trace.toString().contains(packageStr)) {

                // Skips this class's own frames so the first outside caller is reported.
                if (!trace.toString().contains("Logs")){
                    // Drops the "com.evrelin." prefix and source location:
                    // "com.evrelin.app.Main.run(Main.java:20)" becomes "app.Main.run".
                    res = trace.toString().substring(packageStr.length() + 1);
                    if (res.contains("("))
                        res = res.substring(0, res.indexOf("("));
                    break;
                }
            }
        }
        return res;
    }
}
