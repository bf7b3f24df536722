/*
 * Declares the two variants for how a map can be opened.
 */
package org.brirelia.activities.event.fragment.enums;

public enum OpenMapVariants {
    WITH_GOOGLE_MAPS,
    WITH_OWN_MAPS
}
