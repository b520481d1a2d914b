package com.module.base.models;

/**
 * Paging state of a reply list, shared by its presenter, adapter and screen: loading while a page
 * request is in flight, end once a short page showed that every reply is loaded.
 */
public class StateData {
    public boolean loading;
    public boolean end;

    public StateData(boolean loading, boolean end) {
        this.loading = loading;
        this.end = end;
    }
}
