/* A small working replacement for the ksoap2 members the app calls (ksoap2 is not served here): a SOAP 1.1 request sent by HTTP POST, its response body parsed. */
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
