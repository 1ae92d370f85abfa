// Stand-in for RxPermissions' Permission: one permission's answer (a: its name, b: granted, c: the system
// would show a rationale, i.e. it was denied without "don't ask again").
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String a;
    public final boolean b;
    public final boolean c;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.a = name;
        this.b = granted;
        this.c = shouldShowRequestPermissionRationale;
    }
}
