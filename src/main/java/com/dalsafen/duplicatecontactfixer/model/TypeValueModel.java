/*
 * Holds a type label and value string, with an optional long that stays zero unless the
 * three-argument constructor sets it. Equality depends only on the value.
 */
package com.dalsafen.duplicatecontactfixer.model;

import com.dalsafen.duplicatecontactfixer.utils.Utils;

public class TypeValueModel {
    private String type;
    private String value;
    private long crc64Val;

    public TypeValueModel(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public TypeValueModel(String type,String value,long crc64Val) {
        this.type = type;
        this.value = value;
        this.crc64Val = crc64Val;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public long getCrc64Val() {
        return crc64Val;
    }

    /**
     * Compares Utils.convertCRC64 results for the two values; type and the stored crc64Val play no
     * part, so differently typed entries with the same value are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TypeValueModel) {
            TypeValueModel other = (TypeValueModel) obj;
            return (Utils.convertCRC64(other.getValue()) == Utils.convertCRC64(getValue()));
        } else {
            return false;
        }
    }
}
