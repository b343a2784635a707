// Stand-in for the ksoap2-android library (no registry serves it): an element with named, ordered
// properties, used both for requests and for parsed replies.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    protected final String namespace;
    protected final String name;
    /**
     * Keeps only each property's name, not the namespace and type that ksoap2's PropertyInfo
     * holds.
     */
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public SoapObject addSoapObject(SoapObject soapObject) {
        return addProperty(soapObject.getName(), soapObject);
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index);
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    public String getPropertySafelyAsString(String name, Object defaultThing) {
        Object value = hasProperty(name) ? getProperty(name) : null;
        if (value == null) {
            return defaultThing == null ? null : defaultThing.toString();
        }
        return value.toString();
    }

    String getPropertyName(int index) {
        return names.get(index);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(name).append("{");
        for (int i = 0; i < values.size(); i++) {
            buf.append(names.get(i)).append("=").append(values.get(i)).append("; ");
        }
        return buf.append("}").toString();
    }
}
