package com.module.base.circle.model;

/**
 * The parsed answer of a circle request, or the server's/transport's message when it failed.
 */
public interface ICircleResponseCallback<T> {

    void onSuccess(T model);

    void onFailure(String errorMessage);
}
