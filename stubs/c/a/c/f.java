package c.a.c;

import c.a.c.l.a;

import java.util.Map;

/**
 * Stand-in for Umeng's social auth listener (kept under the obfuscated names its callers use):
 * start, complete with the user's map, error, and cancel.
 */
public interface f {
    void a(a platform);

    void a(a platform, int action, Map<String, String> data);

    void a(a platform, int action, Throwable t);

    void a(a platform, int action);
}
