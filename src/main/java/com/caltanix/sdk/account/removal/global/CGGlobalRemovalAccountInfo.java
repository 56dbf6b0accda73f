package com.caltanix.sdk.account.removal.global;

import com.caltanix.sdk.account.removal.CGBaseRemovalAccountInfo;

/** The verified account of the global region. */
public class CGGlobalRemovalAccountInfo extends CGBaseRemovalAccountInfo {
}
