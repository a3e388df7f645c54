/*
 * Marker interface with no methods; SkinBaseFragment checks its host against it.
 */
package com.valleren.plugin.imgeditor.fragment.base;

public interface SkinCallback {
}
