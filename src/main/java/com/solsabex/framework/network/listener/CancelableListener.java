/*
 * Wraps DataHttpListener's in-memory collection with a one-way cancel flag. Once cancel() sets it,
 * onReady, onReceive, onCompleted, onStart and onRelease return false instead of delegating, while
 * onFinish and onUploadFile still run the parent's code.
 */
package com.solsabex.framework.network.listener;

/**
 * 这个类是支持cancel的DataHttpListener，提供了一个cancel方法。 <br/>
 * <b>Note:</b>
 * 不要在一个CancelableListener上进行多次请求连接，如果一个Listener调用了cancel，对这个Listener上的所有请求生效。
 */
public class CancelableListener extends DataHttpListener {
    /**
     * Nothing resets this flag, so once set the instance stays canceled for its whole life.
     */
    private boolean canceled = false;

    /**
     * 调用后，除onFinish外的回调都将直接返回false，不再交给父类处理。
     */
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean onReady(final long offset, final long total) {
        if (canceled) {
            return false;
        } else {
            return super.onReady(offset, total);
        }
    }

    @Override
    public boolean onReceive(final byte[] buff, final int offest, final int size) {
        if (canceled) {
            return false;
        } else {
            return super.onReceive(buff, offest, size);
        }
    }

    @Override
    public boolean onCompleted() {
        // When canceled here, the parent never copies its buffer, so getData() keeps its earlier
        // value, which is null if no request completed.
        if (canceled) {
            return false;
        } else {
            return super.onCompleted();
        }
    }

    @Override
    public void onFinish(final int status) {
        super.onFinish(status);
    }

    @Override
    public boolean onStart(String filename) {
        if (canceled) {
            return false;
        } else {
            return super.onStart(filename);
        }
    }

    @Override
    public boolean onRelease() {
        if (canceled) {
            return false;
        } else {
            return super.onRelease();
        }
    }

}
