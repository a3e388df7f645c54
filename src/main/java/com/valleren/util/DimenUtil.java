package com.valleren.util;

/**
 * Same conversions as DensityUtil, under the name some views use.
 */
public class DimenUtil extends DensityUtil {
}
