package com.valleren.util;

/**
 * Same storage paths as StorageUtils, under the name some activities use.
 */
public class StorageUtil extends StorageUtils {
}
