package org.brirelia.activities.profile.fragment.api;

/**
 * One entry of a user's activity list on the profile screen: an event or a transport check-in.
 * The type key is also the adapter's view type.
 */
public interface IActivity {

    enum ActivityType {
        EVENT(1), CHECKIN(2);

        private final int key;

        ActivityType(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }

    long getActivityId();

    ActivityType getActivityType();
}
