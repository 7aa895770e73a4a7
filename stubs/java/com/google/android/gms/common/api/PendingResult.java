// Stand-in for Google Play services' PendingResult: a result handed to a callback once set.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {

    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
