package org.brirelia.activities.event.fragment.action_event_view_observer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands badge values to the action tiles. A value sent before a tile is bound is kept by its key
 * and given to the tile when it is added.
 */
public class ActionViewObservable {

    private final List<ActionViewObserver> mObservers = new ArrayList<>();
    private final Map<String, Integer> mValues = new LinkedHashMap<>();

    public void addObserver(ActionViewObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
        for (Map.Entry<String, Integer> entry : mValues.entrySet()) {
            observer.update(entry.getValue(), entry.getKey());
        }
    }

    public void notifyObservers(int data, String key) {
        mValues.put(key, data);
        for (ActionViewObserver observer : new ArrayList<>(mObservers)) {
            observer.update(data, key);
        }
    }
}
