/*
 * An immutable badge record holding an id, a name and two int icon values; two id constants are
 * defined.
 */
package com.rentavik.clinical.models;

public class Badge {
    public static final int BADGE_TOP_EDITOR = 1, BADGE_TOP_EXPERT = 2;
    public final int id;
    public final String name;
    public final int icon, icon_profile;

    public Badge(int id, String name, int icon,int icon_profile) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.icon_profile = icon_profile;
    }
}
