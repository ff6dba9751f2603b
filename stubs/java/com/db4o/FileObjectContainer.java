/*
 * Part of the stand-in for db4o (embedded object database, not served): the ObjectContainer that
 * Db4oEmbedded.openFile opens. The stored objects are held in memory, by identity, and each
 * commit writes them all to the container's file, which the next open reads back, so stored
 * objects outlive a restart. An object is written as its class name and the values of its
 * instance fields (those of its superclasses too; not static or transient ones); a field value
 * is kept when it is null or Serializable (primitives, strings, ...), others are not kept. So the
 * stored classes need not be Serializable, but need a no-argument constructor to be read back.
 */
package com.db4o;

import com.db4o.query.Predicate;
import com.db4o.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FileObjectContainer implements ObjectContainer {
    private final File file;
    /** The stored objects, in storing order; the map's values are unused. */
    private final Map<Object, Boolean> objects = new IdentityHashMap<Object, Boolean>();
    private final List<Object> order = new ArrayList<Object>();

    FileObjectContainer(String path) {
        file = new File(path);
        if (file.length() > 0) {
            read();
        }
    }

    public synchronized void store(Object obj) {
        if (obj != null && objects.put(obj, Boolean.TRUE) == null) {
            order.add(obj);
        }
    }

    public synchronized void delete(Object obj) {
        if (obj != null && objects.remove(obj) != null) {
            for (int i = 0; i < order.size(); i++) {
                if (order.get(i) == obj) {
                    order.remove(i);
                    break;
                }
            }
        }
    }

    public synchronized void commit() {
        ArrayList<Object[]> records = new ArrayList<Object[]>();
        for (Object obj : order) {
            LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();
            for (Field field : fields(obj.getClass())) {
                Object value = get(field, obj);
                if (value == null || value instanceof Serializable) {
                    values.put(field.getDeclaringClass().getName() + "." + field.getName(), value);
                }
            }
            records.add(new Object[]{obj.getClass().getName(), values});
        }
        File temp = new File(file.getPath() + ".tmp");
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp));
            try {
                out.writeObject(records);
            } finally {
                out.close();
            }
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException("cannot write " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private void read() {
        List<Object[]> records;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                records = (List<Object[]>) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RuntimeException("not a database file: " + file, e);
        }
        ClassLoader loader = FileObjectContainer.class.getClassLoader();
        for (Object[] record : records) {
            try {
                Constructor<?> constructor = Class.forName((String) record[0], true, loader).getDeclaredConstructor();
                constructor.setAccessible(true);
                Object obj = constructor.newInstance();
                Map<String, Object> values = (Map<String, Object>) record[1];
                for (Field field : fields(obj.getClass())) {
                    String key = field.getDeclaringClass().getName() + "." + field.getName();
                    if (values.containsKey(key)) {
                        field.set(obj, values.get(key));
                    }
                }
                store(obj);
            } catch (Exception e) {
                // A class that is gone or cannot be made is skipped, as db4o skips unknown classes.
            }
        }
    }

    public synchronized <T> ObjectSet<T> query(Class<T> clazz) {
        Result<T> result = new Result<T>();
        for (Object obj : order) {
            if (clazz.isInstance(obj)) {
                result.add(clazz.cast(obj));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> ObjectSet<T> query(Predicate<T> predicate) {
        Class<?> extent = Object.class;
        for (Method method : predicate.getClass().getMethods()) {
            if (method.getName().equals("match") && method.getParameterTypes().length == 1 && !method.isBridge()) {
                extent = method.getParameterTypes()[0];
            }
        }
        Result<T> result = new Result<T>();
        for (Object obj : order) {
            if (extent.isInstance(obj) && predicate.match((T) obj)) {
                result.add((T) obj);
            }
        }
        return result;
    }

    public Query query() {
        return new FieldQuery(null);
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object get(Field field, Object obj) {
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private static final class Result<T> extends ArrayList<T> implements ObjectSet<T> {
    }

    /**
     * A query node: the root's candidates are the stored objects; a descended node's candidate is
     * the value of its field in the parent's candidate (none when the candidate has no such field).
     */
    private final class FieldQuery implements Query {
        private final String fieldName;
        private final List<Object> constraints = new ArrayList<Object>();
        private final Map<String, FieldQuery> children = new LinkedHashMap<String, FieldQuery>();

        FieldQuery(String fieldName) {
            this.fieldName = fieldName;
        }

        public void constrain(Object constraint) {
            constraints.add(constraint);
        }

        public Query descend(String name) {
            FieldQuery child = children.get(name);
            if (child == null) {
                child = new FieldQuery(name);
                children.put(name, child);
            }
            return child;
        }

        public ObjectSet execute() {
            synchronized (FileObjectContainer.this) {
                Result<Object> result = new Result<Object>();
                for (Object obj : order) {
                    if (matches(obj)) {
                        result.add(obj);
                    }
                }
                return result;
            }
        }

        private boolean matches(Object candidate) {
            for (Object constraint : constraints) {
                if (constraint instanceof Class ? !((Class<?>) constraint).isInstance(candidate) : !same(constraint, candidate)) {
                    return false;
                }
            }
            for (FieldQuery child : children.values()) {
                if (candidate == null || !child.matchesFieldOf(candidate)) {
                    return false;
                }
            }
            return true;
        }

        private boolean matchesFieldOf(Object parent) {
            for (Field field : fields(parent.getClass())) {
                if (field.getName().equals(fieldName)) {
                    return matches(get(field, parent));
                }
            }
            return false;
        }
    }
}
