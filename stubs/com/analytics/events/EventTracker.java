// Stand-in for the analytics SDK's EventTracker: logs each event.
package com.analytics.events;

import android.content.Context;
import android.util.Log;

public class EventTracker {
    public static void onEvent(Context context, String event) {
        Log.d("EventTracker", event);
    }
}
