package com.module.circle.chat.controller;

import android.content.Context;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import com.module.circle.chat.contract.ChatContracts;

/**
 * Drives a chat's settings screen (members, switches, deleting the contact) for one kind of chat;
 * the screen makes it for its chat type and hands it the chat's parameters.
 */
public interface CircleChatSettingController {

    void setView(ChatContracts.SettingView view);

    void setParams(BasePa params);

    /**
     * @return the adapter of the members grid
     */
    RecyclerView.Adapter getAdapter(Context context);

    void initView();

    /**
     * The user confirmed deleting the contact or leaving the chat.
     */
    void deleteContacts();

    void onDestroy();

    /**
     * The parameters of one kind of chat, passed to the settings screen as the extra "chat_params".
     */
    abstract class BasePa implements Parcelable {
    }
}
