/*
 * Groups marker annotations and nested key interfaces. The annotations use SOURCE retention, so
 * they are not kept in class files and only mark parameters such as sendRequest's format.
 */
package com.misadex.api.rtb.mobikok;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MobikokConstant {

    @Retention(RetentionPolicy.SOURCE)
    @interface AdFormat{}

    @Retention(RetentionPolicy.SOURCE)
    @interface ImageType {}

    @Retention(RetentionPolicy.SOURCE)
    @interface DataType {}

    interface ResponseKey {}

    interface RequestKey {}
}
