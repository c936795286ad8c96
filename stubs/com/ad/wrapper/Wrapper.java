// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ad.wrapper;

import android.app.Activity;

import com.ssd.events.Event;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

public class Wrapper {
    public static final SerializedSubject<Map<String, Object>, Map<String, Object>> events =
            new SerializedSubject<>(PublishSubject.<Map<String, Object>>create());

    private static boolean created = false;

    public static void create(Activity activity, String json, Class<?>... modules) {
        if (!created) {
            created = true;
            Banner.init(events);
            for (Class<?> module : modules) {
                try {
                    module.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create module " + module.getName(), e);
                }
            }
        }
        Event.restore(activity);
        try {
            Rx.publish("app_json", "Wrapper", "value", new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad wrapper json", e);
        }
    }
}
