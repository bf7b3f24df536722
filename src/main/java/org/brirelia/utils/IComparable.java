package org.brirelia.utils;

/**
 * An item of the user's activity list, ordered by its time (epoch seconds).
 */
public interface IComparable {
    long getSortValue();
}
