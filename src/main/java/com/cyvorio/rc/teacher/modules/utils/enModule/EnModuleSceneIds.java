/*
 * Inherits every scene id from CommonSceneIds and adds no members of its own.
 */
package com.cyvorio.rc.teacher.modules.utils.enModule;

import com.cyvorio.rc.commons.xutils.CommonSceneIds;

public class EnModuleSceneIds extends CommonSceneIds {
}
