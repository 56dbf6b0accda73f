/*
 * Names of the BI single events; each name becomes the report's eTag.
 */
package com.caltanix.sdk.typecollection;

public enum BiSingleEventName {
    ad_revdata
}
