package org.brirelia.activities.event.utils;

/**
 * Names the log of the runnables in this package that store downloaded event data.
 */
final class SaveDataToDbRunnable {
    private SaveDataToDbRunnable() {
    }
}
