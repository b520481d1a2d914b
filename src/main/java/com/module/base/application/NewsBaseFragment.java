package com.module.base.application;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.datasdk.module.report.XZReportAgent;

import java.util.HashMap;

/**
 * Base of the list pages (feed channels, search results, pickers). Each page names the scenario
 * its list is reported under and follows the offline reading mode. While the page is visible to
 * the user its list counts as entered (XZReportAgent list enter/leave, with getXZReportExtra) and
 * its page (getPageName) as shown.
 */
public abstract class NewsBaseFragment extends BaseFragment {

    /**
     * The scenario that list enter/leave reports carry for this page.
     */
    public abstract String getListReportScenario();

    /**
     * The offline reading mode was switched on or off.
     */
    public abstract void onOfflineModeChanged(boolean offlineMode);

    /**
     * The name the page is reported under.
     */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * Extra values of the list enter report, or null.
     */
    public HashMap<String, String> getXZReportExtra() {
        return null;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        XZReportAgent.reportListEnter(getListReportScenario(), getXZReportExtra());
        AnalysisProxy.onPageStart(getPageName());
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        XZReportAgent.reportListLeave(getListReportScenario());
        AnalysisProxy.onPageEnd(getPageName());
    }
}
