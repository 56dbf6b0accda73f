/*
 * Builds the account errors. Each call returns a fresh CGError, so setting an extra on one never
 * touches another. The player text comes from the matching cg__error_<code> resource or the
 * general one.
 */
package com.caltanix.sdk.account;

import com.caltanix.sdk.CGError;

/** The account errors, each a new CGError with its own code (2001-2008). */
public class CGAccountError {

    public static CGError CurrentAccountStatus() {
        return new CGError(2001, "the account's current status does not allow this");
    }

    /**
     * Reported when an email or mobile login has no data map, and when a password-type bind
     * arrives without data.
     */
    public static CGError CGErrorMissingParams() {
        return new CGError(2002, "missing params");
    }

    public static CGError AccountTypeError() {
        return new CGError(2003, "account type error");
    }

    public static CGError WrongProcess() {
        return new CGError(2004, "wrong process");
    }

    public static CGError EmailIsNull() {
        return new CGError(2005, "email is null");
    }

    public static CGError EmailFormatIncorrect() {
        return new CGError(2006, "email format incorrect");
    }

    public static CGError CGAccountTypeListIsNull() {
        return new CGError(2007, "account type list is null");
    }

    public static CGError UnmatchedSocialType() {
        return new CGError(2008, "unmatched social type");
    }
}
