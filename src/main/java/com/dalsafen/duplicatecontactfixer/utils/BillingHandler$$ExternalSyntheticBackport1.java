package com.dalsafen.duplicatecontactfixer.utils;

import java.util.List;

/** List.of for the code that was compiled before it. */
public final class BillingHandler$$ExternalSyntheticBackport1 {
    public static List m(Object[] items) {
        return List.of(items);
    }
}
