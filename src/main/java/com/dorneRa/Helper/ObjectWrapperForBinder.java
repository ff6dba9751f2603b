package com.dorneRa.Helper;

import android.os.Binder;

/**
 * Carries any object inside a Bundle (putBinder / getBinder) within the process, without
 * serialising it.
 */
public class ObjectWrapperForBinder extends Binder {
    private final Object mData;

    public ObjectWrapperForBinder(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
