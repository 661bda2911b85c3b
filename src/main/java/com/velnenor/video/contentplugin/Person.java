package com.velnenor.video.contentplugin;

/**
 * Class to represent one person
 * with name and role.
 */
public class Person {
    private final String mName;
    private final String mRole;

    /**
     * Constructor
     *
     * @param name the name for the person.
     * @param role the role the person has
     */
    public Person(String name, String role) {
        mName = name;
        mRole = role;
    }

    /**
     * Return the name of the person.
     * @return the name of the person.
     */
    public String getName() {
        return mName;
    }

    /**
     * Return the role of the person.
     * @return the role of the person.
     */
    public String getRole() {
        return mRole;
    }
}
