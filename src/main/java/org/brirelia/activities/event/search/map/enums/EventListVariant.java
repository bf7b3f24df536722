/*
 * Two list item variants for events: big and little.
 */
package org.brirelia.activities.event.search.map.enums;

public enum EventListVariant {
	BIG_EVENT_LIST_ITEM, LITTLE_EVENT_LIST_ITEM
}
