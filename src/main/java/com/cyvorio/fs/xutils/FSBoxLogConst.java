/*
 * Groups event-logging constants in nested classes; Publish declares no members.
 */
package com.cyvorio.fs.xutils;

public class FSBoxLogConst {
    public static class Publish {
    }
}
