/*
 * Shows the session list from IMMainController in a recycler view and serves as that controller's
 * IMView. The root view, controller, observers and adapter are set up once and reused on later
 * onCreateView calls. Loads run when the page becomes visible while the user is logged in, and
 * event-bus updates either reload the list or remove a circle's session. Tapping a chat type 4
 * session clears its notification and unread count and asks for confirmation before the controller
 * joins that circle; other sessions open through IMRouter.
 */
package com.module.im.message.im;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alnedex.core.event.EventEye;
import com.module.base.application.BaseFragment;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.common.NotificationUtil;
import com.module.base.controller.MessageController;
import com.module.base.message.data.IMSessionModel;
import com.module.base.router.IMRouter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.im.R;
import com.module.im.message.controller.IMMainController;

import java.util.List;

public class IMFragment extends BaseFragment implements ConfirmDialog.IConfirmDialogClickListener, IMView {
    private View rootView;
    private IRecyclerView listView;
    private IMMainController controller;
    private IMMainAdapter adapter;
    private ConfirmDialog dialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The inflated root is kept, so later calls return it without repeating setup. The
            // order matters: initView must set listView before initAdapter attaches to it, and the
            // controller must exist before the visibility check.
            rootView = inflater.inflate(R.layout.im_tab_message_contact, container, false);
            initController();
            initView(rootView);
            registerObservers();
            initAdapter();
            // The pager marks this page visible before its view exists, when controller is still
            // null, so the first load and the polling start here.
            onUserVisibleChanged(getUserVisibleHint());
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the controller's session cache and unregisters with the same key and tag pairs
        // used in registerObservers.
        controller.clearCache();
        EventEye.unRegisterObserver("ACTION_UPDATE_SESSION", "IMFragment", observer);
        EventEye.unRegisterObserver("CIRCLE_EXIT_CIRCLE", "IMFragment", observer);
    }
    @Override protected void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        // Only becoming visible triggers a load; hiding the page does not stop the controller's
        // polling.
        if (isVisibleToUser) {
            if (CircleUserUtil.isLoggedIn() && controller != null) {
                controller.refresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initController() {
        // Built with the host activity as context and linked back to this fragment as its view
        // before any load.
        controller = IMMainController.create(getActivity());
        controller.setView(this);
    }

    private void initView(View rootView) {
        listView = (IRecyclerView) rootView.findViewById(R.id.search_list);
        listView.setBackground(null);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setItemAnimator(null);
    }

    private void registerObservers() {
        EventEye.registerObserver("ACTION_UPDATE_SESSION", "IMFragment", observer);
        EventEye.registerObserver("CIRCLE_EXIT_CIRCLE", "IMFragment", observer);
    }

    /**
     * ACTION_UPDATE_SESSION triggers a full reload when the user is logged in. CIRCLE_EXIT_CIRCLE
     * removes the circle named by CIRCLE_ID in the bundle as chat type 1 and is ignored when there
     * is no bundle.
     */
    private EventEye.IObserver observer = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle bundle) {
            if ("ACTION_UPDATE_SESSION".equals(key)) {
                if (CircleUserUtil.isLoggedIn()) {
                    if (controller != null) {
                        controller.refresh();
                    }
                }
            } else if ("CIRCLE_EXIT_CIRCLE".equals(key)) {
                if (bundle == null) {
                    return;
                }
                final String circleId = bundle.getString("CIRCLE_ID");
                if (controller != null) {
                    controller.removeSession(circleId, 1);
                }
            }
        }
    };

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
    }



    private void initAdapter() {
        adapter = new IMMainAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setAdapterClickListener(new IMMainAdapter.OnAdapterClickListener() {
            @Override
            public void onAdapterClick(View view, String targetId, int sessionType) {
                // The adapter's action click deletes the session with the chat type the adapter
                // reports.
                controller.removeSession(targetId, sessionType);
            }
        });
        adapter.setItemClickListener(new IMMainAdapter.OnSessionItemClickListener() {
            @Override
            public void onItemClick(View view, IMSessionModel session) {
                if (session == null) {
                    return;
                }
                // For chat type 4, the id is kept in pendingCircleId for onConfirm, the
                // notification whose id MessageController derives from 511 and the circle id is
                // cancelled, the unread count is cleared and the confirm dialog opens.
                if (session.getChatType() == 4) {
                    pendingCircleId = session.getId();
                    NotificationUtil.cancelNotification(getActivity(), MessageController.getNotificationId(511, pendingCircleId));
                    controller.markRead(pendingCircleId, 0);
                    showInviteDialog();
                } else {
                    IMRouter.openSession(getActivity(), session);
                }
            }
        });
    }

    @Override
    public void onLoadError() {

    }

    @Override
    public void showSessions(List<IMSessionModel> data) {
        // The adapter is null until initAdapter has run; after replaceSessions, a full notify
        // redraws every row.
        if (adapter != null) {
            adapter.replaceSessions(data);
            adapter.notifyDataSetChanged();
        }

        int size = 0;
        if (data != null) {
            size = data.size();
        }
        // A null or empty list shows the no-result message and image through listView.sendMessage.
        if (size == 0) {
            listView.sendMessage(2, 4002, R.string.message_no_result, R.drawable.message_no_result);
        }

        // The refresh indicator is stopped on every call, whether the list is empty or not.
        listView.stopRefresh();
    }

    @Override
    public void removeSession(IMSessionModel model) {
        adapter.removeSession(model);
    }

    @Override
    public boolean isViewFinishing() {
        // A detached fragment counts as finishing, so the controller's poll callbacks stop
        // rescheduling.
        if(getActivity() == null){
            return true;
        }

        return getActivity().isFinishing();
    }

    private void showInviteDialog() {
        if (isActivityFinish()) {
            return;
        }
        dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(R.string.message_push_invite_friend_dialog);
        dialog.setClickListener(this);
        dialog.show();
    }

    /**
     * Circle id of the last tapped chat type 4 session; a second tap before confirming replaces
     * it.
     */
    private String pendingCircleId;
    @Override
    public void onConfirm(ConfirmDialog paramConfirmDialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Joins the circle from the most recent tap, whatever dialog instance fired the callback.
        controller.joinCircle(pendingCircleId);
    }

    @Override
    public void onCancel(ConfirmDialog paramConfirmDialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
