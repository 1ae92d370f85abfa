// Stand-in for MobSDK (the ShareSDK maker's common SDK, a sharing service not rebuilt here): the result of an operation.
package com.mob;

public abstract class OperationCallback<T> {
    public void onComplete(T result) {
    }

    public void onFailure(Throwable t) {
    }
}
