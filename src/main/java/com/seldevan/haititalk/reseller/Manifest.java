/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.seldevan.haititalk.reseller;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.seldevan.eaz.reseller.pro.permission.C2D_MESSAGE";
    }
}
