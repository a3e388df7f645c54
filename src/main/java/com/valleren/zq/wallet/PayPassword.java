/*
 * Empty serializable type with a pinned serialVersionUID and no fields.
 */
package com.valleren.zq.wallet;

import java.io.Serializable;

public class PayPassword implements Serializable {
    private static final long serialVersionUID = -5581942618075523718L;
    
}
