package com.module.im.message.im;

import com.module.base.message.data.IMSessionModel;

import java.util.List;

/**
 * The sessions list as IMMainController drives it (IMFragment).
 */
public interface IMView {

    void showSessions(List<IMSessionModel> sessions);

    void removeSession(IMSessionModel session);

    void onLoadError();

    /** True once the list's screen is closing; the controller then stops polling. */
    boolean isViewFinishing();

    boolean isActivityFinish();
}
