/*
 * Holds a menu entry's display name, target URL and icon, all initially null.
 */
package com.seldevan.haititalk.reseller.SDK.DataObjects.Menu;

public class MenuItem {

    public String name = null;
    public String url = null;
    public String icon = null;

}
