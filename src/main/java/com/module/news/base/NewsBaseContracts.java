/*
 * Base view and presenter contract: a view gets its presenter through setPresenter and can show
 * messages.
 */
package com.module.news.base;

public interface NewsBaseContracts {
     interface BaseView<T extends BasePresenter>{
         void setPresenter(T presenter);
         void showMessage(String msg);
    }

    interface BasePresenter{

    }
}
