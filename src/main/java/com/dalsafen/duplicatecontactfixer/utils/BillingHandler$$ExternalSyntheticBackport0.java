/*
 * Declares an empty final class holding no fields or methods.
 */
package com.dalsafen.duplicatecontactfixer.utils;

public final class BillingHandler$$ExternalSyntheticBackport0 {
}
