/*
 * Answers string-key requests from other modules on behalf of the circle module. invoke matches
 * the key against a fixed set: "init" runs calls on Constant and JianXiCamera with the application
 * instance, other keys build and return a controller, a recommend-person fragment or a
 * country-code popup window, and one key opens a user's page. Unmatched keys return null.
 */
package com.module.circle;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.luck.picture.lib.tools.Constant;
import com.mabeijianxi.smallvideorecord2.JianXiCamera;
import com.module.arouter.BaseProvider;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.CommonUtil;
import com.module.base.router.CircleRouter;
import com.module.circle.account.AccountController;
import com.module.circle.account.view.CountryCodePopupWindow;
import com.module.circle.home.ui.CircleRecommendPersonFragment;

@Route(path = "/circle/CircleService")
public class CircleProviderImpl implements BaseProvider {

    public final String action = "init";

    @Override
    public void init(Context context) {

    }


    @Override
    public Object invoke(String key, Object... object) {
        // This branch and the user-page branch return null; the caller gets nothing back.
        if (action.equals(key)) {
            Constant.a(BaseMainApplication.getInstance());
            JianXiCamera.a(BaseMainApplication.getInstance(), false, null);
        }else if("get_circle_controller".equals(key)){
            return new CircleController();
        }else if("KEY_RECOMMEND_PERSON".equals(key)){

            return CircleRecommendPersonFragment.newInstance(true);

        } else if("method_user_main_page".equals(key)) {
            // Inside the ":app_circle" process the first three arguments, all cast to String, go
            // to AccountController; elsewhere only the first is passed to the router. There is no
            // exception handling, so too few or wrongly typed arguments make the call throw.
            if(CommonUtil.isProcess(":app_circle")){
                AccountController.start(BaseMainApplication.getInstance().getCurrentActivity(),(String)object[0],(String)object[1],(String)object[2]);
            }else{
                CircleRouter.openUserPage(BaseMainApplication.getInstance().getCurrentActivity(),(String)object[0]);
            }
        }else if("KEY_COUNTRY_CODE_WINDOW".equals(key)){
            // The first argument must be a Context; the window is built from it.
            return new CountryCodePopupWindow((Context) object[0]);
        }
        return null;
    }
}
