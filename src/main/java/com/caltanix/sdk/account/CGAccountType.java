package com.caltanix.sdk.account;

import java.util.Locale;

/** The ways to log in. A type's lower-case name is its name in the settings and the bind lists. */
public enum CGAccountType {
    Express(Group.Guest, null),
    Platform(Group.Guest, null),
    Email(Group.Password, null),
    Mobile(Group.Password, null),
    Facebook(Group.Social, "fb"),
    Google(Group.Social, "google"),
    Twitter(Group.Social, "twitter"),
    Naver(Group.Social, "naver"),
    Huawei(Group.Social, "huawei"),
    GooglePgs(Group.Social, "googlepgs");

    public enum Group {
        Guest, Password, Social
    }

    private final Group group;
    private final String socialPlatform;

    CGAccountType(Group group, String socialPlatform) {
        this.group = group;
        this.socialPlatform = socialPlatform;
    }

    /** The type of that name, in any case; null when unknown. */
    public static CGAccountType fromString(String name) {
        for (CGAccountType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    /** The name under which the type is bound to an account; "" for guests and null. */
    public static String fromAccountType(CGAccountType type) {
        return type == null || type.group == Group.Guest ? "" : type.getSocialType();
    }

    /** The platform's short name in platform ids ("fb" for Facebook); null for non-social types. */
    public String getSocialPlatform() {
        return socialPlatform;
    }

    public String getSocialType() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Group getGroup() {
        return group;
    }
}
