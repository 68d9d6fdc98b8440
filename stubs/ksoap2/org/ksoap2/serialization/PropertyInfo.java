/*
 * Stand-in for the ksoap2-android SOAP client library, which no registry here serves.
 * Only what RequestServer uses; see stubs/ksoap2 in README.md.
 */
package org.ksoap2.serialization;

/** One named parameter of a SOAP call. */
public class PropertyInfo {
    private String name;
    private Object value;

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public void setValue(Object value) { this.value = value; }

    public Object getValue() { return value; }
}
