/*
 * Makes SQLiteOpenHelper's create and upgrade callbacks loop over DAO classes found by reflection.
 * The DAO classes are fetched on each callback, and every callback makes a fresh instance of each
 * DAO. The DAOs run in the order of the returned collection, all inside the transaction that
 * SQLiteOpenHelper opens for these callbacks.
 */
package com.alnedex.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collection;
import java.util.Collections;

/**
 * SQLiteOpenHelper whose tables belong to DAO classes. A subclass lists its DAOs through a
 * public static getDaoClasses() method; each is created and asked to build (onCreate) or upgrade
 * (onUpgrade) its tables.
 */
public abstract class BasicSQLiteHelper extends SQLiteOpenHelper {

    public BasicSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each DAO builds its own tables, so adding a table means adding its DAO class to
        // getDaoClasses.
        for (Class<? extends IDatabaseDao> daoClass : daoClasses()) {
            newDao(daoClass).createDao(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every DAO gets the same old and new version numbers and decides for itself which steps
        // apply.
        for (Class<? extends IDatabaseDao> daoClass : daoClasses()) {
            newDao(daoClass).upgradeDao(db, oldVersion, newVersion);
        }
    }

    @SuppressWarnings("unchecked")
    private Collection<Class<? extends IDatabaseDao>> daoClasses() {
        try {
            // getMethod finds public methods only, including static ones inherited from a
            // superclass. invoke with null works because the method is static.
            Object classes = getClass().getMethod("getDaoClasses").invoke(null);
            return (Collection<Class<? extends IDatabaseDao>>) classes;
        } catch (NoSuchMethodException e) {
            // With no getDaoClasses method, the database is created or upgraded with no tables.
            return Collections.emptyList();
        } catch (Exception e) {
            // Any other failure, such as a non-static method or a result that is not a Collection,
            // aborts the create or upgrade.
            throw new IllegalStateException("cannot list the DAOs of " + getClass().getName(), e);
        }
    }

    private static IDatabaseDao newDao(Class<? extends IDatabaseDao> daoClass) {
        try {
            // Needs a public no-argument constructor. A DAO that cannot be built stops the whole
            // callback.
            return daoClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create DAO " + daoClass.getName(), e);
        }
    }
}
