// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ad.wrapper;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.SerializedSubject;

/**
 * Event bus over Wrapper.events. An event is a map {"event": name, "sender": sender, key: value}.
 */
public class Rx {
    public static void publish(String event, String sender) {
        Wrapper.events.onNext(eventMap(event, sender));
    }

    public static void publish(String event, String sender, String key, Object value) {
        publish(Wrapper.events, event, sender, key, value);
    }

    public static void publish(SerializedSubject<Map<String, Object>, Map<String, Object>> subject,
                               String event, String sender, String key, Object value) {
        Map<String, Object> map = eventMap(event, sender);
        map.put(key, value);
        subject.onNext(map);
    }

    /**
     * Emits the whole event map, on the main thread.
     */
    public static Observable<Map<String, Object>> subscribe(String event) {
        return events(event)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the event's "value" as the given class, on the main thread.
     */
    public static <T> Observable<T> subscribe(String event, Class<T> type) {
        return subscribe(event)
                .map(map -> map.get("value"))
                .cast(type);
    }

    public static Observable<Void> subscribeVoid(String event) {
        return subscribe(event)
                .map(map -> (Void) null);
    }

    public static Observable<Activity> subscribeToLifecycle(String event) {
        return subscribe(event, Activity.class);
    }

    public static <T> Observable<T> subscribeOnComputation(String event, Class<T> type) {
        return events(event)
                .observeOn(Schedulers.computation())
                .map(map -> map.get("value"))
                .cast(type);
    }

    private static Observable<Map<String, Object>> events(String event) {
        return Wrapper.events
                .filter(map -> event.equals(map.get("event")));
    }

    private static Map<String, Object> eventMap(String event, String sender) {
        Map<String, Object> map = new HashMap<>();
        map.put("event", event);
        map.put("sender", sender);
        return map;
    }
}
