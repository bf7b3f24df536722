// Stand-in for Play services' Google+ Person (not served; Google+ sign-in stand-in).
package com.google.android.gms.plus.model.people;

public class Person {
    private final String id;

    public Person(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
