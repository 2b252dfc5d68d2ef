/*
 * Two outcomes of a permission request: the granted names with isAll, or the denied names with
 * quick.
 */
package com.zensatra.sdk.open;

import java.util.List;

/**
 * Result of JZYXSDK.getPermission.
 */
public interface IPermissionListener {

    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
