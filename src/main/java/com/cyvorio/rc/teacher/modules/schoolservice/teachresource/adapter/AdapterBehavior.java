/*
 * Shared contract through which both base adapters hand out the LifeCircleContext they were built
 * with.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;

public interface AdapterBehavior<DataType> {
    LifeCircleContext getLifeCircleContext();
}
