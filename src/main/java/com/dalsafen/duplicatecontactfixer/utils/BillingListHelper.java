package com.dalsafen.duplicatecontactfixer.utils;

import java.util.List;

public final class BillingListHelper {
    private BillingListHelper(){}

    // Wraps a single item in a one-element list.
    public static List toList(Object my_items) {
        return List.of(my_items);
    }

}
