/*
 * Maps a class to a string id for the storage code. The id comes from the nearest ClassId
 * annotation on the class or its superclasses, or else from the class name, and results are
 * memoised in a concurrent map on one lazily created shared instance.
 */
package com.tencent.qqlive.module.videoreport.storage.annotation;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存类的class id
 */
public final class ClassIdCache
{
    public final ConcurrentHashMap<Class<?>, String> classIds = new ConcurrentHashMap<>();
    public static volatile ClassIdCache instance;

    public ClassIdCache() {
    }

    public static ClassIdCache getInstance() {
        // Double-checked locking: the volatile field makes the fully constructed instance visible
        // to other threads.
        if (instance == null) {
            synchronized (ClassIdCache.class) {
                if (instance == null) {
                    instance = new ClassIdCache();
                }
            }
        }
        return instance;
    }

    /**
     * 获取类的class ID，沿父类查找ClassId注解，找不到时使用类名
     *
     * @param clazz 类
     */
    public final String getClassId(Class<?> clazz) {
        if (clazz != null) {
            String classId = classIds.get(clazz);
            if (classId != null) {
                return classId;
            }
            ClassId classIdAnnotation = null;
            Class<?> currentClass = clazz;
            // Only the superclass chain is walked, not interfaces, and the first annotated class
            // wins; an unannotated class whose parent carries @ClassId("x") gets "x".
            while (currentClass != null) {
                classIdAnnotation = currentClass.getAnnotation(ClassId.class);
                if (classIdAnnotation != null) {
                    break;
                }
                currentClass = currentClass.getSuperclass();
            }
            String id;
            if (classIdAnnotation == null) {
                id = clazz.getName();
            } else {
                id = classIdAnnotation.value();
            }
            classIds.put(clazz, id);
            return id;
        }
        throw new IllegalArgumentException("Class cannot be null.");
    }
}
