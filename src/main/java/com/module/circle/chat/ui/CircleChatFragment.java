/*
 * Runs a chat room screen. It inflates its layout once, reads its arguments, and builds a
 * controller picked by chat type plus an adapter over a shared message list. Typed text goes from
 * the edit box through an optional mention controller to sendMessage, which adds a locally built
 * text model to the adapter; photos picked in other screens arrive through onActivityResult and
 * are added the same way. Incoming content reaches the adapter through public methods such as
 * showMessages, loadHistory and updateMessageState, which choose between scrolling down and
 * showing a notes banner. Keyboard state, the bottom panel and the scroll flags live in fields
 * that many listeners read and flip.
 */
package com.module.circle.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.KeyBoardUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.luck.picture.lib.CameraPermissionUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.CircleServerCodeHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleReportAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.Task;
import com.module.base.common.db.LoginUserSource;
import com.module.base.controller.LoginController;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.router.logic.IntegrationLogic;
import com.module.base.setting.SoftKeyboardFixerForFullscreen;
import com.module.base.util.ViewUtil;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.chat.adapter.ChatAdapter;
import com.module.circle.chat.controller.CircleChatBaseController;
import com.module.circle.chat.controller.CircleChatController;
import com.module.circle.chat.controller.CircleChatMouseController;
import com.module.circle.chat.controller.ICircleChatBaseController;
import com.module.circle.chat.message.Factories;
import com.module.circle.chat.message.IMessageState;
import com.module.circle.home.ui.CircleBaseFragment;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * 聊天室
 *
 */
public class CircleChatFragment extends CircleBaseFragment implements View.OnClickListener, View.OnLayoutChangeListener,
        SwipeRefreshLayout.OnRefreshListener, ConfirmDialog.IConfirmDialogClickListener, CircleChatMouseController.TextChangeListener, IMessageState {
    /**
     * Key under which ISaveState is written in onSaveState and read in onRestoreState; both sides
     * must use the same string.
     */
    private static final String STATE_KEY = "CircleChatFragment";
    private View rootView;
    private ListView chatList;
    private EditText messageInput;
    private ImageView sendButton, moreButton;
    private RelativeLayout bottomLayout;
    private LinearLayout chatContainer;
    private ImageView albumButton;
    private ImageView cameraButton;
    private SwipeRefreshLayout refreshLayout;
    private NotesView notesView;
    private ConfirmDialog confirmDialog;
    private CopySeriesBoard copyBoard;

    private ICircleChatBaseController chatController;
    private CircleChatMouseController mouseController;

    private SoftKeyboardFixerForFullscreen keyboardFixer;

    /**
     * The adapter is built over this list in initAdapter, and onRestoreState swaps the field for
     * the restored list.
     */
    private List<MessageEntity> messages = new ArrayList<>();
    private ChatAdapter chatAdapter;
    /**
     * Mirrors whether bottomLayout is visible. Only toggleBottomPanel flips it, so the flag and
     * the view stay in step as long as nothing else changes that visibility.
     */
    private boolean bottomPanelShown = false;
    /**
     * One third of the screen height, set in initArguments. onLayoutChange treats a move of the
     * container's bottom edge larger than this as the keyboard opening or closing; a 1920 px
     * screen gives 640.
     */
    private int keyboardThreshold = 0;
    private int screenHeight = 0;
    private RxPermissions permissions;

    /**
     * The fragment's own belief about the keyboard, not a system query; closeKeyboard,
     * openKeyboard, the focus listener and onLayoutChange update it.
     */
    private boolean keyboardClosed = true;
    /**
     * True once reaching the bottom has hidden the notes banner; showMessages clears it when new
     * messages land while the list is scrolled up.
     */
    private boolean autoScrolled = false;
    /**
     * Cleared when the user closes the notes view, after which showMessages no longer makes it
     * visible for this fragment.
     */
    private boolean notesEnabled = true;
    private String scenario = "";
    private boolean roleEnable;
    /**
     * Lets stack-from-bottom be switched on at most once: the first batch of ten or more messages
     * seen at the bottom turns it on, unless the keyboard opening has already cleared this flag.
     */
    private boolean stackFromBottomPending = true;

    /**
     * Last value given to setSelectedPosition; -1 until that is called.
     */
    private int selectedPosition = -1;
    private String circleId;
    private int chatType;

    /**
     * 小条引导消息
     */
    private boolean showFirstMessage = true;
    /**
     * Built by addFirstMessage; onResume refreshes its icon once the user is logged in.
     */
    private MessageEntity firstMessage = null;
    /**
     * Kept so the mode can be applied to the keyboard fixer created in onResume, even when
     * setSoftInputMode ran before that fixer existed.
     */
    private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED;

    /**
     * 发送目前只能满足基本文字类型发送
     */
    private int textType = 1;


    /**
     * Packs the four values into the arguments bundle under the keys initArguments reads back; a
     * key renamed on one side only is silently lost.
     */
    public static CircleChatFragment newInstance(String circleId, int chatType, String scenario, boolean isRoleEnable) {
        CircleChatFragment fragment = new CircleChatFragment();

        Bundle bundle = new Bundle();
        bundle.putString("chatId", circleId);
        bundle.putInt("chatType", chatType);
        bundle.putString("scenario", scenario);
        bundle.putBoolean("isRoleEnable", isRoleEnable);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The view is built and wired only on the first call; later calls return the cached rootView
     * without binding listeners or making a new adapter again.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.circle_chatroom_fragment, null);
            // Order matters: bindListeners runs findViews, which sets chatList, and initAdapter
            // needs both chatList and the chatType and roleEnable read by initArguments.
            initArguments();
            bindListeners(rootView);
            initAdapter();
        }
        return rootView;
    }

    /**
     * With no bundle, the fields keep their defaults (null id, type 0, empty scenario, roleEnable
     * false); the default of true for isRoleEnable applies only when a bundle exists but lacks
     * that key.
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            circleId = bundle.getString("chatId");
            chatType = bundle.getInt("chatType");
            scenario = bundle.getString("scenario");
            roleEnable = bundle.getBoolean("isRoleEnable", true);
        }
        // Uses the full display height, so the threshold does not depend on the fragment's own
        // size.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        keyboardThreshold = screenHeight / 3;

        permissions = new RxPermissions(getActivity());
        copyBoard = new CopySeriesBoard(getActivity());

        // The mention controller exists only for chat types other than 3; every later use checks
        // it for null, so those chats never produce mention ids.
        if (chatType != 3) {
            mouseController = new CircleChatMouseController(getActivity(), circleId);
            mouseController.setTextChangeListener(this);
        }
    }

    /**
     * Bundles the arguments and the current message list into an ISaveState and hands it to the
     * helper under STATE_KEY.
     */
    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        ISaveState saveState = new ISaveState();
        saveState.chatType = chatType;
        saveState.circleId = circleId;
        saveState.roleEnable = roleEnable;
        saveState.scenario = scenario;

        // Assigns the same list object the adapter holds; no copy is made here.
        saveState.messages = messages;

        IssueTransactionTooLargeException.onSaveInstanceStateAsync(outState, STATE_KEY, saveState);
    }

    @Override
    protected void onRestoreState(Bundle outState) {
        super.onRestoreState(outState);
        // The result is null when nothing was stored under the key, and the fields then keep their
        // current values.
        ISaveState saveState = (ISaveState) IssueTransactionTooLargeException.onRestoreInstanceState(outState, STATE_KEY);
        if (saveState != null) {
            chatType = saveState.chatType;
            circleId = saveState.circleId;
            roleEnable = saveState.roleEnable;
            scenario = saveState.scenario;

            messages = saveState.messages;
        }
    }

    /**
     * Asks Factories for a controller matching chatType, passing this fragment, then gives the
     * controller roleEnable as its editable flag; group chats also turn off the role display in
     * the adapter.
     */
    private void initAdapter() {

        chatController = Factories.getInstance().createController(this, chatType);
        LogFactory.createLog("#AlnedexHotoday").i("initialze adapter");
        chatAdapter = new ChatAdapter(this, messages);
        chatController.setEditable(roleEnable);


        //群聊不显示用户角色
        if (chatController.isGroupChat()) {
            chatAdapter.setDisplayRole(false);
        }

        chatList.setAdapter(chatAdapter);
    }

    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);

        // Forwards every visibility change to the controller's setActive.
        chatController.setActive(isVisibleToUser);
    }

    @Override
    public String getListReportScenario() {
        return scenario;
    }

    /**
     * Registered on chatContainer in onResume. A shrink beyond the threshold counts as the
     * keyboard opening: with threshold 640, a bottom moving from 1800 to 1000 (800 px) marks the
     * keyboard open, cancels the pending stack-from-bottom and scrolls down. A growth beyond it
     * counts as closing, and focus is dropped only when the input is blank, so a draft keeps its
     * focus. A zero on either side, as on a first layout, is ignored.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
            keyboardClosed = false;
            stackFromBottomPending = false;
            scrollToBottom();

        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
            if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                messageInput.clearFocus();
            }
        }
    }

    private void bindListeners(View rootView) {
        // Must run first, since every listener below attaches to views that findViews looks up.
        findViews(rootView);
        moreButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        notesView.setOnCloseListener(new NotesView.OnCloseListener() {
            @Override
            public void onClose() {
                // Hiding the view and clearing notesEnabled together keeps showMessages from
                // bringing the banner back.
                notesView.setVisibility(View.GONE);
                notesEnabled = false;
            }
        });

        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The first scroll state change seen while the last item is visible slides the
                // notes banner out once.
                if (isAtBottom() && !autoScrolled) {
                    notesView.scroll2Display(false, 1500);
                    autoScrolled = true;
                }

                if (scrollState == SCROLL_STATE_IDLE) {
                    // Stops any refresh spinner once scrolling settles.
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (chatList != null) {
                    // Pull-to-refresh is enabled only while the list sits at its top, so a
                    // downward swipe mid-list scrolls instead of refreshing.
                    refreshLayout.setEnabled(ViewUtil.isAtTop(chatList));
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each TextWatcher callback is forwarded to the mention controller when one
                // exists.
                if (mouseController != null) {
                    mouseController.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty and gets the disabled send icon.
                String str = s.toString().trim();
                if (str.length() > 0) {
                    sendButton.setImageResource(R.drawable.circle_comment_bottom_reply_icon_normal);
                } else {
                    sendButton.setImageResource(R.drawable.circle_comment_bottom_reply_icon_disabled);
                }
                if (mouseController != null) {
                    mouseController.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mouseController != null) {
                    mouseController.afterTextChanged(s);
                }
            }
        });

        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus, or losing it with text still present, shows the send button and
                // closes the bottom panel; losing focus with an empty box brings back the more
                // button instead.
                int inputLen = messageInput.length();
                if (hasFocus) {
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Chatroom_input_box_click");
                }
                if (!hasFocus && inputLen <= 0) {
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                    if (bottomPanelShown) {
                        toggleBottomPanel();
                    }
                    // Assumes focusing the box brings up the keyboard.
                    keyboardClosed = false;
                }
            }
        });

        chatList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The list takes focus away from the input before the keyboard is hidden.
                if (!keyboardClosed) {
                    v.requestFocus();
                    closeKeyboard();
                }

                if (bottomPanelShown) {
                    toggleBottomPanel();
                }
                chatAdapter.dismissSelection();
                // Returning false leaves the touch to the list, so scrolling and item clicks still
                // work.
                return false;
            }
        });
    }

    private void findViews(View rootView) {
        chatList = rootView.findViewById(R.id.lv_chat_list);
        messageInput = rootView.findViewById(R.id.et_chat_message_content);
        moreButton = rootView.findViewById(R.id.iv_chat_more);
        bottomLayout = rootView.findViewById(R.id.rl_bottom);
        sendButton = rootView.findViewById(R.id.iv_chat_send);
        chatContainer = rootView.findViewById(R.id.ll_chat_container);
        albumButton = rootView.findViewById(R.id.iv_chat_icon_album);
        cameraButton = rootView.findViewById(R.id.iv_chat_icon_camera);
        notesView = rootView.findViewById(R.id.nv_chat_notes);
        refreshLayout = rootView.findViewById(R.id.srl_chat_refresh);
    }

    private void closeKeyboard() {
        // Hides the soft keyboard through the shared utility and records it as closed.
        KeyBoardUtils.closeKeybord(messageInput, getActivity());
        keyboardClosed = true;
    }

    private void openKeyboard() {
        KeyBoardUtils.openKeybord(messageInput, getActivity());
        keyboardClosed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogFactory.createLog("#AlnedexHotoday").i(">>>>> Enter into chatroom");
        // A layout listener and a new keyboard fixer are attached on every resume, and the stored
        // softInputMode is applied to that fixer.
        chatContainer.addOnLayoutChangeListener(this);
        keyboardFixer = SoftKeyboardFixerForFullscreen.attach(getActivity());
        keyboardFixer.setSoftInputMode(softInputMode);


        // Refreshes the guide message's avatar, since the user may have logged in while away from
        // this screen.
        if (CircleUserUtil.isLoggedIn()) {
            //更新引导消息
            if (firstMessage != null) {
                firstMessage.setIcon(CircleUserUtil.getUserIcon());

                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onListEnter() {
        super.onListEnter();

        // Both show and hide reports are sent only when the circle is found locally.
        CirCircleModel model = CircleUtil.findCircle(circleId);
        if (model != null) {
            CircleReportAgent.reportCircleShow(model, scenario, 1);
        }
    }

    @Override
    protected void onListExit() {
        super.onListExit();


        CirCircleModel model = CircleUtil.findCircle(circleId);
        if (model != null) {
            CircleReportAgent.reportCircleHide(model, scenario);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The more and send buttons both require login, and both show the join dialog instead of
        // acting whenever the controller's canLoadMore returns true.
        if (id == R.id.iv_chat_more) {

            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.startLogin(getActivity());
                return;
            }


            if (chatController.canLoadMore()) {
                showJoinDialog(view.getContext());
                return;
            }

            // With the panel open, it is closed and the keyboard brought back; otherwise the
            // keyboard is hidden before the panel opens, so the two never show at once.
            if (bottomPanelShown) {
                toggleBottomPanel();
                openKeyboard();
            } else {
                if (!keyboardClosed) {
                    closeKeyboard();
                }
                toggleBottomPanel();
            }
        } else if (id == R.id.iv_chat_send) {
            if (!CircleUserUtil.isLoggedIn()) {
                LoginController.startLogin(getActivity());
                return;
            }

            if (chatController.canLoadMore()) {
                showJoinDialog(view.getContext());
                return;
            }

            sendMessage();

            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Chatroom_send_button_click");

        } else if (id == R.id.iv_chat_icon_album) {
            toggleBottomPanel();
            CircleController.openAlbum(getActivity());

            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Chatroom_album_click");

        } else if (id == R.id.iv_chat_icon_camera) {
            // The panel toggle and the camera launch run only when the permission callback reports
            // success; the analytics event fires either way.
            CameraPermissionUtil.a(permissions, getActivity(), new CameraPermissionUtil.IPermissionListener() {
                @Override
                public void a(boolean isPassed) {
                    if (isPassed) {
                        toggleBottomPanel();
                        CircleController.openCamera(getActivity());
                    }
                }
            });

            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Chatroom_shot_click");
        }
    }

    private void sendMessage() {
        String message = messageInput.getText().toString();
        // Whitespace-only input becomes empty and is dropped; any other input is sent untrimmed,
        // so "  hi " goes out as "  hi ".
        String newMessage = message.trim();
        message = TextUtils.isEmpty(newMessage) ? newMessage : message;


        if (TextUtils.isEmpty(message)) {
            return;
        }

        sendVirtualText(textType, message);

        if (!isAtBottom()) {
            scrollToBottom();
        }

        // Clearing the box fires the text watcher, which switches the send icon back to disabled.
        clearInput();
    }

    /**
     * 发送虚假消息
     *
     * @param text
     */
    private void sendVirtualText(int messageType, String text) {
        // With mention ids, the model is added as type 4 carrying the ids; otherwise, including
        // when there is no mention controller, it is added as type 1 with null. The last argument
        // is 3 in every case.
        if (mouseController != null) {
            String ids = mouseController.getMentionIds();
            if (TextUtils.isEmpty(ids)) {
                chatAdapter.addVirtualTextModel(text, 1, null, 3);
            } else {
                chatAdapter.addVirtualTextModel(text, 4, ids, 3);
            }
        } else {
            chatAdapter.addVirtualTextModel(text, 1, null, 3);
        }
    }

    /**
     * 若果用户没有加入该聊天室，弹窗
     *
     * @param context 上下文
     */
    public void showJoinDialog(Context context) {
        // Does nothing once the activity is finishing. Each call builds a new dialog and
        // overwrites the field, so onConfirm and onCancel dismiss only the latest one.
        if (isActivityFinish()) {
            return;
        }

        confirmDialog = new ConfirmDialog(context);
        confirmDialog.setMessage(R.string.circle_join_dialog_chat);
        confirmDialog.setClickListener(this);
        confirmDialog.show();
    }

    private void toggleBottomPanel() {
        // Picks the new visibility from the old flag, then flips the flag.
        int visibility = bottomPanelShown ? View.GONE : View.VISIBLE;
        bottomLayout.setVisibility(visibility);
        bottomPanelShown = !bottomPanelShown;
    }

    private void clearInput() {
        messageInput.setText("");
    }

    /**
     * Not a framework override; the host must call it. It consumes Back only while the bottom
     * panel is open and closes that panel.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && bottomPanelShown) {
            toggleBottomPanel();
            return true;
        }
        return false;
    }

    @Override
    protected void onInVisible() {
        super.onInVisible();
        // Leaving the screen hides the keyboard and clears any message selection.
        if (!keyboardClosed) {
            closeKeyboard();
        }
        if (chatAdapter != null) {
            chatAdapter.dismissSelection();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is nulled after destroy, which the join success callback checks before
        // using it.
        if (chatController != null) {
            chatController.onDestroy();
            chatController = null;
        }
        if (keyboardFixer != null) {
            keyboardFixer.release();
            keyboardFixer = null;
        }
        if (chatAdapter != null) {
            chatAdapter.onDestroy();
        }
    }

    @Override
    public void sendMessage(long chid, MessageEntity rawEntity, int state) {
        // IMessageState callback; it forwards to the controller with the order of id and entity
        // swapped.
        chatController.sendMessage(rawEntity, chid, state);
    }

    /**
     * Checks isAtBottom before adding, so it uses the position the user was at. At the bottom:
     * hide the banner once, turn on stack-from-bottom when this is the first batch of ten or more
     * (twelve messages qualify, nine do not), add the messages and scroll. Scrolled up: show the
     * banner if enabled, fill it from the first message's icon and text, slide it in and add
     * without scrolling; this path needs a non-empty list.
     */
    public void showMessages(List<MessageEntity> messages) {
        if (isAtBottom()) {
            //仅在页面内第一次出现新内容时隐藏掉notes文字
            if (!autoScrolled) {
                notesView.scroll2Display(false, 1500);
                autoScrolled = true;
            }
            if (stackFromBottomPending && messages.size() >= 10) {
                stackFromBottomPending = false;
                chatList.setStackFromBottom(true);
            }

            chatAdapter.addModels(messages);
            scrollToBottom();
        } else {
            if (notesEnabled) {
                notesView.setVisibility(View.VISIBLE);
            }
            autoScrolled = false;

            if (!autoScrolled) {
                MessageEntity info = messages.get(0);
                notesView.setNotesContent(info.getIcon(), info.getText());
                notesView.scroll2Display(true, 1500);
            }
            chatAdapter.addModels(messages);
        }
    }

    public void updateMessageState(long chid, int newState) {
        // Passes the new state for the message with this id to the adapter.
        chatAdapter.updateMessageState(chid, newState);
    }

    public void sortMessages() {
        // Re-sorts the adapter's messages.
        chatAdapter.sortMessage();
    }

    private void scrollToBottom() {
        if (chatList != null) {
            // Posted so it runs after pending layout and adapter changes, and at-bottom is checked
            // again at that point.
            chatList.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAtBottom()) {
                        chatList.setSelection(chatList.getBottom());
                    }
                }
            });
        }
    }

    public void loadHistory(List<MessageEntity> messages) {
        // Selects the list position that the adapter's loadHistory returns.
        int pos = chatAdapter.loadHistory(messages);
        chatList.setSelection(pos);
    }

    /**
     * 增加一条小编引导
     */
    public void addFirstMessage() {
        // Adds the guide message only to an empty list and only once. The text uses the user name,
        // or the app name when that is empty, and the send time is in seconds.
        if (chatAdapter.getCount() == 0 && showFirstMessage) {
            firstMessage = new MessageEntity.Builder()
                    .setState(2)
                    .setType(1)
                    .setText(BaseMainApplication.getInstance().getString(R.string.circle_chatroom_first_message, TextUtils.isEmpty(CircleUserUtil.getUserName()) ? getString(R.string.app_name) : CircleUserUtil.getUserName()))
                    .setIsSelf(1)
                    .setIcon(CircleUserUtil.getUserIcon())
                    .setSendTime(System.currentTimeMillis() / 1000).build();
            chatAdapter.addModel(firstMessage);
            showFirstMessage = false;
        }
    }


    private boolean isAtBottom() {
        if (chatAdapter != null) {
            // Bottom means the last visible row is the adapter's last item; false while there is
            // no adapter.
            return chatList.getLastVisiblePosition() == chatAdapter.getCount() - 1;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled: codes 188 and 909 read picked media through
        // PictureSelector, and 2000 goes to the mention controller when present.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188:
                case 909:
                    addPickedMedia(PictureSelector.obtainMultipleResult(data));
                    break;
                case 2000:
                    if (mouseController != null) {
                        mouseController.onActivityResult(requestCode, resultCode, data);
                    }
                    break;

            }
        }
    }

    private void addPickedMedia(List<LocalMedia> medias) {
        // Null or empty picks are ignored, and so are picks that arrive before the adapter exists.
        if (medias == null || medias.size() == 0 || chatAdapter == null) {
            return;
        }
        // Converts the picked files into messages carrying the user's avatar, then adds them and
        // scrolls down.
        List<MessageEntity> messages = CircleChatBaseController.Tools.convertLocalMedia(medias, CircleUserUtil.getUserIcon());
        chatAdapter.addModels(messages);
        scrollToBottom();
    }

    @Override
    public void onRefresh() {
        // Starts a reload and stops the spinner at once, without waiting for the reload's result.
        if (chatController != null) {
            chatController.reload();
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean hasData() {
        // Always reports no data.
        return false;
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        // Dismisses the dialog, then sends the join request with status "1".
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }

        XZDataAgent.manageCircleUserStatus(scenario, circleId, null, String.valueOf(1), new IRequestCallback() {
            @Override
            public void onSuccess(Result result) {
                // Guards against a finished activity or a destroyed fragment, since the reply can
                // arrive late.
                if (isActivityFinish() || chatController == null) {
                    return;
                }
                // After joining, the controller is set to mode 3 and any text typed before joining
                // is sent.
                chatController.setMode(3);

                if (!TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                    sendMessage();
                }

                // this here is the callback object, so the reference runs its private
                // updateJoinedCircle on LoginUserSource's executor.
                LoginUserSource.getExecutor().execute(this::updateJoinedCircle);

                if (CommonUtil.isNewUser()) {
                    IntegrationLogic.IIntegrationNewGuyTask task = IntegrationLogic.getNewGuyTask();
                    if (task != null) {
                        task.completeTask(true, Task.JOIN_CIRCLE);
                    }
                }
            }

            private void updateJoinedCircle() {
                CirCircleModel circleModel = CircleUtil.findCircle(circleId);
                if (circleModel != null) {
                    circleModel.setIsAttention(true);

                    // The joined state goes out in a bundle, and the broadcast is posted through
                    // chatList so observers get it on the thread that handles chatList's messages.
                    Bundle bundle = new Bundle();
                    bundle.putString("CIRCLE_ID", circleId);
                    bundle.putInt("CIRCLE_JOIN_STATE", 1);

                    //发通知给对应的圈子小组添加+状态
                    chatList.post(() ->  { broadcastJoinedCircle(bundle);});
                }
            }

            private void broadcastJoinedCircle(Bundle b){
                // Broadcasts the joined-circle event with the bundle to EventEye observers.
                EventEye.notifyObservers("CIRCLE_JOINED_CIRCLE", null, b);
            }

            @Override
            public void onFailure(int i, JSONObject jsonObject, String s) {
                if (isActivityFinish()) {
                    return;
                }

                // Only a JSON body whose code is "321" goes to showJoinErrorTip; a null body or
                // any other code goes to the shared server-code handler.
                boolean isPrivateCircle = false;
                String code = null;
                if (jsonObject != null) {
                    code = jsonObject.optString("code");
                    isPrivateCircle = "321".equals(code);
                }

                if (isPrivateCircle) {
                    CircleUtil.showJoinErrorTip(getActivity(), code);
                } else {
                    CircleServerCodeHandler.handleResponse(i, jsonObject, s);
                }
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                // Passes the raw JSON through unparsed.
                return jsonObject;
            }
        });
    }


    @Override
    public void onCancel(ConfirmDialog dialog) {
        // Cancelling only closes the dialog and sends no request.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    public void setSelectedPosition(int position) {
        // Stores the position and passes the same value to the controller's setMode, so either
        // this or a join success may set the mode last.
        selectedPosition = position;
        if (chatController != null) {
            chatController.setMode(position);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getChatStatus() {
        // Only CircleChatController supplies a max message id; any other controller yields "0".
        if (chatController instanceof CircleChatController) {
            return ((CircleChatController) chatController).getMaxMsgId();
        }
        return "0";
    }

    public String getCircleId() {
        return circleId;
    }

    public int getChatType() {
        return chatType;
    }

    /**
     * 设置输入法模式
     *
     * @param inputMode
     */
    public void setSoftInputMode(int inputMode) {
        // Stored first, so a fixer created later in onResume still gets the mode.
        softInputMode = inputMode;
        if (keyboardFixer != null) {
            keyboardFixer.setSoftInputMode(softInputMode);
        }
    }

    @Override
    public void onInsertText(String name, int start, int end) {
        // Inserts the name at start in the live editable, which fires the text watcher again.
        messageInput.getEditableText().insert(start, name);
    }

    @Override
    public void onSpanDeleted(int start, int end) {
        messageInput.getEditableText().replace(start, end + start - 1, "");
    }

    @Override
    public void onOfflineModeChanged(boolean isOffline) {
        //若果再聊天室发生网络近几次断开或者恢复情况
    }


    /**
     * Writes and reads its fields in the same fixed order; the two sides must change together or
     * the restored values shift.
     */
    private static final class ISaveState implements Parcelable {
        private String circleId;
        private int chatType;
        private String scenario;
        private boolean roleEnable; // 是否用户角色
        private List<MessageEntity> messages;

        public ISaveState() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.circleId);
            dest.writeInt(this.chatType);
            dest.writeString(this.scenario);
            // The boolean is stored as one byte, and any nonzero byte reads back as true.
            dest.writeByte(this.roleEnable ? (byte) 1 : (byte) 0);
            dest.writeList(this.messages);
        }

        protected ISaveState(Parcel in) {
            this.circleId = in.readString();
            this.chatType = in.readInt();
            this.scenario = in.readString();
            this.roleEnable = in.readByte() != 0;
            // Reads the messages into a fresh list, using MessageEntity's class loader to rebuild
            // the entries.
            this.messages = new ArrayList<MessageEntity>();
            in.readList(this.messages, MessageEntity.class.getClassLoader());
        }

        /**
         * Parcelable requires this static CREATOR, which the framework uses to rebuild ISaveState.
         */
        public static final Parcelable.Creator<ISaveState> CREATOR = new Parcelable.Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel source) {
                return new ISaveState(source);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };
    }
}
