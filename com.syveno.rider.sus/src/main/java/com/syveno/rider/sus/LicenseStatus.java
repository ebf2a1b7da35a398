package com.syveno.rider.sus;

/**
 * Represents the validity of a license file
 */
public enum LicenseStatus {
    /**
     * ExpiresSoon means still valid but within seven days of expiry. None means the license has no
     * date.
     */
    None, Expired, Valid, ExpiresSoon

}
