package c.a.c.l;

/** Stand-in for Umeng's social platform enum (kept under the obfuscated name its callers use). */
public enum a {
    QQ, WEIXIN
}
