// Stand-in for ksoap2's SoapObject, written for this project: an XML element of a SOAP body,
// with a name, a namespace and ordered properties (child elements: a String, or a nested
// SoapObject when the child has children of its own).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a child element; a null value is written as an empty element with xsi:nil="true". */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }
}
