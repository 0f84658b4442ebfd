/*
 * String constants naming four account roles. Each value equals its constant's name.
 */
package com.zenvetia.license.sdk.pp;

public class EnumPaymentMethod {
    public static final String ROLE_BOSS = "ROLE_BOSS";

    public static final String ROLE_OWNER = "ROLE_OWNER";

    public static final String ROLE_SUBORDINATE = "ROLE_SUBORDINATE";

    public static final String ROLE_OTHER = "ROLE_OTHER";

}
