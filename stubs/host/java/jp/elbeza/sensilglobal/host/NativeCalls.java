package jp.elbeza.sensilglobal.host;

import java.util.ArrayList;
import java.util.List;

/**
 * The native game's side of the bridge, as the host sees it: every native method that the shadows
 * implement records its call here as name(arg, ...) and prints it.
 */
public class NativeCalls {

    public static final List<String> CALLS = new ArrayList<String>();

    public static synchronized void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? ", " : "").append(args[i]);
        }
        String call = sb.append(')').toString();
        CALLS.add(call);
        System.out.println("native <- " + call);
    }

    /** The calls so far whose name is name. */
    public static synchronized List<String> named(String name) {
        List<String> found = new ArrayList<String>();
        for (String call : CALLS) {
            if (call.startsWith(name + "(")) {
                found.add(call);
            }
        }
        return found;
    }

    public static synchronized boolean contains(String call) {
        return CALLS.contains(call);
    }

    public static synchronized void clear() {
        CALLS.clear();
    }
}
