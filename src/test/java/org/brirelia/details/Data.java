/*
 * Builds the JSON handed to startServer: a users section with its token map, an events array
 * holding the single event, and any further top-level sections the caller adds. Tests change it
 * with String.replace on these constants rather than with new fixtures.
 */
package org.brirelia.details;

/**
 * Server data of the tests (single quotes stand for double quotes): Anna (1, token-anna) organises
 * event 7 and is a friend of Petro (2); Petro and Olena (3, from Anna's city) will be there.
 */
final class Data {

    /**
     * A bare fragment, not an object: it ends with the tokens map so that with() can put it
     * straight after the opening brace. Users 1 and 3 share city_id 10, and only user 1 has a
     * friends list.
     */
    static final String USERS = "'users': ["
            + "{'id': 1, 'first_name': 'Anna', 'last_name': 'Koval', 'company': 'Koval Soft', 'city': 'Kyiv', 'city_id': 10, 'friends': [2]},"
            + "{'id': 2, 'first_name': 'Petro', 'last_name': 'Shevchuk', 'company': 'Dnipro Dev', 'city': 'Dnipro', 'city_id': 20},"
            + "{'id': 3, 'first_name': 'Olena', 'last_name': 'Bondar', 'company': 'Lviv Labs', 'city': 'Kyiv', 'city_id': 10}],"
            + "'tokens': {'token-anna': 1}";

    /** 2026-05-20 10:00 to 18:00 UTC. */
    static final String EVENT = "{'id': 7, 'event_id': 7, 'name': 'Outsourcing Forum', 'owner_id': 1,"
            + " 'description': 'Two days of talks', 'description_short': 'Talks', 'eventpage': 'http://ticketsite.example/events/7',"
            + " 'poster_big': 'http://api2.app.example/media/forum.jpg', 'address': 'Expo Center', 'where': 'Hall A',"
            + " 'category': 'IT', 'currency': 'UAH', 'when': 1779271200, 'when_end': 1779300000, 'show_visitors': true,"
            + " 'count_speakers': 0, 'map': {'lat': 50.45, 'lng': 30.52}}";

    /**
     * Users 2 and 3 are checked in with status 1. User 1 has no check-in, so tests that need one
     * splice it in with replace.
     */
    static final String CHECKINS = "'checkins': ["
            + "{'id': 1, 'event_id': 7, 'user_id': 2, 'checkin_status': 1, 'about': 'Looking for QA', 'interest': 'Mobile'},"
            + "{'id': 2, 'event_id': 7, 'user_id': 3, 'checkin_status': 1, 'about': 'Hiring', 'interest': 'Cloud'}]";

    /**
     * Each part must be a complete key-value member, because it is appended after ", ". For
     * example, with(CHECKINS) gives users, tokens, events and then checkins, and with() gives just
     * the first three.
     */
    static String with(String... parts) {
        StringBuilder sb = new StringBuilder("{").append(USERS).append(", 'events': [").append(EVENT).append("]");
        for (String part : parts) {
            sb.append(", ").append(part);
        }
        return sb.append("}").toString();
    }

    private Data() {
    }
}
