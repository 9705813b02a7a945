package com.deltadna.android.sdk.listeners;

import com.deltadna.android.sdk.Engagement;

/** Stand-in for deltaDNA's SDK: the answer to an engagement request, on the main thread. */
public interface EngageListener<E extends Engagement> {
    void onCompleted(E engagement);

    void onError(Throwable t);
}
