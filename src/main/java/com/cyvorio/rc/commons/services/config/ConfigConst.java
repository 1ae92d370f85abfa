/*
 * Declares no constants or methods, so implementers inherit nothing from it.
 */
package com.cyvorio.rc.commons.services.config;

public interface ConfigConst {
}
