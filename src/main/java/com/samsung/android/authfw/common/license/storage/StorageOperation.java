/*
 * Declares the create, read, update and delete operations a storage backend offers, all taking
 * untyped Object arguments.
 */
package com.samsung.android.authfw.common.license.storage;

import java.util.List;

/**
 * To support CRUD on DB
 */
public interface StorageOperation {

    boolean delete(Object object);
    boolean deleteAll();
    boolean insert(Object object);
    void printAll();
    List<Object> search(Object object);
    boolean update(Object object);
}
