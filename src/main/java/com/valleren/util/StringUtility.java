package com.valleren.util;

/**
 * Same helpers as StringUtil, under the name some activities use.
 */
public class StringUtility extends StringUtil {
}
