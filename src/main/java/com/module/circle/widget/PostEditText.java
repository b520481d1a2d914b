/*
 * An EditText that keeps mentioned users as AtUserSpan spans in its text, so the spans, not the
 * list, hold the true state. getAtUsers rebuilds mListUser from the spans now in the text and
 * writes their current positions back into each AtUserInfo. addUser and addUsers first resync this
 * way, then append, sort and call updateAtUI. updateAtUI rebuilds the whole text with one fresh
 * span per listed user.
 */
package com.module.circle.widget;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.module.base.circle.widget.AtUserInfo;
import com.module.base.circle.widget.AtUserSpan;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 包含有@附加逻辑的post编辑器
 */
public class PostEditText extends AppCompatEditText {
    // 当前EditText包含的at用户信息集合
    private ArrayList<AtUserInfo> mListUser = new ArrayList<AtUserInfo>();

    public PostEditText(Context context) {
        super(context);
    }

    public PostEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 添加一个@人
     *
     * @param user
     */
    public final void addUser(AtUserInfo user) {
        // Resyncs first so that mentions deleted or moved by typing are dropped or repositioned
        // before the new one joins. The new user must already carry valid start and end offsets.
        getAtUsers();
        mListUser.add(user);
        Collections.sort(mListUser);
        updateAtUI();
    }

    /**
     * 添加多个@人
     *
     * @param users
     */
    public final void addUsers(ArrayList<AtUserInfo> users) {
        // A null or empty list changes nothing and skips the UI refresh.
        if (users != null && users.size() > 0) {
            getAtUsers();
            mListUser.addAll(users);
            Collections.sort(mListUser);
            updateAtUI();
        }
    }

    /**
     * 获取当前EditText中所有At的用户信息
     */
    public final ArrayList<AtUserInfo> getAtUsers() {
        // The same list instance is cleared and refilled, so a list returned earlier changes on
        // the next call.
        mListUser.clear();
        Editable editable = getEditableText();
        int length = getText().length();
        AtUserSpan[] mSpan = editable.getSpans(0, length, AtUserSpan.class);
        for (AtUserSpan span : mSpan) {
            AtUserInfo userInfo = span.getUserInfo();
            // Mutates the AtUserInfo held by the span so its offsets match the edited text.
            userInfo.start = editable.getSpanStart(span);
            userInfo.end = editable.getSpanEnd(span);
            mListUser.add(userInfo);
        }
        return mListUser;
    }

    /**
     * 刷新@用户的UI
     */
    private final void updateAtUI() {
        String content = getText().toString();
        int length = content.length();
        // Built from the plain string, so all existing spans are dropped here and only the listed
        // users get spans back.
        SpannableString spanString = new SpannableString(content);
        for (AtUserInfo atu : mListUser) {
            AtUserSpan u = new AtUserSpan(getContext(), atu);
            // Skips users whose range passes the text end, for example end 12 in a 10-character
            // text.
            if (atu.end > length) {
                continue;
            }
            spanString.setSpan(u, atu.start, atu.end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // setTextKeepState keeps the cursor and selection while the text is replaced.
        setTextKeepState(spanString);
    }
}
