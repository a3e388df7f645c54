/*
 * Receives permission request results as PERMISSION values and grant flags, returning a boolean.
 */
package com.valleren.core.controller;

public interface PermissionResultListener extends IPermissionEnum {
     boolean handlePermissionResult( int requestCode, PERMISSION[] permissions,  boolean[] granted);
}
