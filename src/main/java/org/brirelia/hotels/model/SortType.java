package org.brirelia.hotels.model;

/**
 * Order of the hotel search results; UserPreferences keeps the last one by name.
 */
public enum SortType {
    DISTANCE, PRICE, STARS
}
