// Stand-in for the ksoap2 SOAP client library: a request or response object (namespace, method
// name and an ordered list of named properties).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    public final String namespace;
    public final String name;
    final List<String> names = new ArrayList<String>();
    final List<Object> values = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property. */
    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** Returns the first property of that name as text; throws if there is none. */
    public String getPropertyAsString(String name) {
        int n = names.indexOf(name);
        if (n < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        Object v = values.get(n);
        return v == null ? null : v.toString();
    }

    public int count() {
        return names.size();
    }

    public String nameAt(int n) {
        return names.get(n);
    }

    public Object valueAt(int n) {
        return values.get(n);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append("{");
        for (int n = 0; n < names.size(); n++) {
            sb.append(names.get(n)).append("=").append(values.get(n)).append("; ");
        }
        return sb.append("}").toString();
    }
}
