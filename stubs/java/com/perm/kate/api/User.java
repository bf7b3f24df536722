// Stand-in for the Kate VK API's User (not on Maven Central; VK sign-in stand-in): the profile fields read.
package com.perm.kate.api;

public class User {
    public String first_name;
    public String last_name;
    public String photo_big;
}
