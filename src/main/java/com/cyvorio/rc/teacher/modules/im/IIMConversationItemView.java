/*
 * Declares IIMConversationItemView, a package-private interface with no methods.
 */
package com.cyvorio.rc.teacher.modules.im;

interface IIMConversationItemView {
}
