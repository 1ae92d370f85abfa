/*
 * Empty class that declares no fields or methods.
 */
package com.cyvorio.rc.commons.services.module;

public class ModuleInfo {

}
