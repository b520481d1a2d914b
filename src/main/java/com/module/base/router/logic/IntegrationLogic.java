package com.module.base.router.logic;

import android.app.Activity;
import android.os.Handler;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.ServiceDispatcher;

/**
 * The task centre's tasks (module :app_integration) as the other modules reach them: through its
 * service "/integration/IntegrationService", so they need no link to the module. Each getter
 * returns null while the module is off or absent.
 */
public class IntegrationLogic {

    private static final String SERVICE = "/integration/IntegrationService";

    /**
     * The result of completing a task: 0 when the request went through.
     */
    public interface IDataLoadCallBack {
        void onResult(int result);
    }

    /**
     * Completing a task by its id (base.common.Task) and reporting it to the server.
     */
    public interface IIntegrationCompleteTask {
        void completeTask(boolean isComplete, int taskId);

        void completeTask(boolean isComplete, int taskId, IDataLoadCallBack callBack);

        void requestCompleteTask(boolean isComplete, int taskId, OnDataLoadCallBack onDataLoadCallBack);

        void setHandler(Handler handler);

        void setActivity(Activity activity);

        void onDestroy();
    }

    public interface IIntegrationNewGuyTask extends IIntegrationCompleteTask {
        void completeProfile(String jsonString);

        void inviteFriends(String jsonString);

        void modifyBirthday(String jsonString);

        void dailySignShare(String jsonString);

        void modifyAvatar(String jsonString);
    }

    public interface IIntegrationDailyTask extends IIntegrationCompleteTask {
        void dailySign(String jsonString);
    }

    /**
     * The task centre page's bridge to its web page.
     */
    public interface IIntegrationTask {
        void setHandler(Handler handler);

        void setActivity(Activity activity);

        void onDestroy();

        void dailySignCompleteShareUrlTask(String shareContent);

        void startCompletingTask(String taskcontent);

        void setNotificationSwitch(String isCheck);

        String getNotificationSwitch();
    }

    /**
     * Any task serves to report a task by its id; this is the new-user task.
     */
    public static IIntegrationCompleteTask getInstance() {
        return getNewGuyTask();
    }

    public static IIntegrationNewGuyTask getNewGuyTask() {
        Object task = ServiceDispatcher.dispatch(SERVICE, "key_integrationnewguytask");
        return task instanceof IIntegrationNewGuyTask ? (IIntegrationNewGuyTask) task : null;
    }

    /**
     * As above, with its popups shown on the given activity.
     */
    public static IIntegrationNewGuyTask getNewGuyTask(Activity activity) {
        IIntegrationNewGuyTask task = getNewGuyTask();
        if (task != null) {
            task.setActivity(activity);
        }
        return task;
    }

    public static IIntegrationDailyTask getDailyTask() {
        Object task = ServiceDispatcher.dispatch(SERVICE, "key_integrationdailytask");
        return task instanceof IIntegrationDailyTask ? (IIntegrationDailyTask) task : null;
    }

    public static IIntegrationDailyTask getDailyTask(Activity activity) {
        IIntegrationDailyTask task = getDailyTask();
        if (task != null) {
            task.setActivity(activity);
        }
        return task;
    }
}
