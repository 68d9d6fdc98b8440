/*
 * Stand-in for the ksoap2-android SOAP client library, which no registry here serves.
 * Only what RequestServer uses; see stubs/ksoap2 in README.md.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** The method element of a SOAP request: its namespace, its name and its parameters in order. */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() { return namespace; }

    public String getName() { return name; }

    public void addProperty(PropertyInfo propertyInfo) { properties.add(propertyInfo); }

    public List<PropertyInfo> getProperties() { return properties; }
}
