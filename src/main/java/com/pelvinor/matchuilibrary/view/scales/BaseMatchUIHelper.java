/*
 * An abstract base in the scales package that declares no members.
 */
package com.pelvinor.matchuilibrary.view.scales;

public abstract class BaseMatchUIHelper {
}
