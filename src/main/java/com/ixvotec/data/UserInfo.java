/*
 * Holds the signed-in user's id and name, readable through the public fields or the getters.
 */
package com.ixvotec.data;

/** The signed-in user. */
public class UserInfo {
    public String id;
    public String name;

    public UserInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
