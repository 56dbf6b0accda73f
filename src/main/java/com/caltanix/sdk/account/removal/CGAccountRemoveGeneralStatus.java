package com.caltanix.sdk.account.removal;

/** The account's removal state, as the server's remove_status_code_general gives it. */
public enum CGAccountRemoveGeneralStatus {
    Unknown(-99),
    Normal(0),
    Removing(1);

    private final int value;

    CGAccountRemoveGeneralStatus(int value) {
        this.value = value;
    }

    /** The status of that code; Unknown for any other code. */
    public static CGAccountRemoveGeneralStatus getStatusFromInt(int value) {
        for (CGAccountRemoveGeneralStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return Unknown;
    }
}
