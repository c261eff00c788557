// Stand-in for Google Play services' com.google.android.gms.tasks.Task: always a completed task.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // The listener runs at once on the calling thread here; Play services posts it to the main
        // thread.
        listener.onComplete(this);
        return this;
    }
}
