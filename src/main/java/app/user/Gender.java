package app.user;

/** A user's gender as UserInfo carries it on the wire. */
public enum Gender {
    MALE(0),
    FEMALE(1);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The gender of a wire value, or null for an unknown one. */
    public static Gender findByValue(int value) {
        for (Gender gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        return null;
    }
}
