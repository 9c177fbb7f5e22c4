// Stand-in for the SOAP client library: a request or response object (namespace, method
// name and an ordered list of named properties).
package org.a.a;

import java.util.ArrayList;
import java.util.List;

public class i {
    public final String namespace;
    public final String name;
    final List<String> names = new ArrayList<String>();
    final List<Object> values = new ArrayList<Object>();

    public i(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property. */
    public i b(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** Returns the first property of that name as text; throws if there is none. */
    public String c(String name) {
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
