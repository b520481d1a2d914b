/*
 * Tracks @-mentions in a chat input box as a TextWatcher. onTextChanged records the range of each
 * edit, and afterTextChanged turns it into insert or delete events that a ContactDataSource
 * applies to per-member SpanBlocks. Each block holds Segments, character ranges that move with the
 * text and are marked broken when edited inside. Typing a lone "@" with a group id opens the
 * member picker with request code 2000; onActivityResult then inserts the picked name at the last
 * cursor position through the TextChangeListener. suppressCallback is raised around each listener
 * call, so any watcher callbacks it triggers only move cursorPos.
 */
package com.module.circle.chat.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.module.base.circle.model.CircleMemberModel;
import com.module.circle.chat.ui.GroupMouseMembersActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CircleChatMouseController implements TextWatcher {

    private Context context;

    private String groupId;

    private ContactDataSource dataSource;

    /**
     * Range of the latest edit as reported by onTextChanged, read later in afterTextChanged.
     */
    private int start;
    private int before;
    private int count;

    /**
     * True when the latest edit removed more characters than it added; a backspace gives before 1
     * and count 0.
     */
    private boolean deleting = false;

    private boolean suppressCallback = false;

    /**
     * Caret position after the last edit; a member picked in the picker is inserted here.
     */
    private int cursorPos;

    private TextChangeListener listener;

    public CircleChatMouseController(Context context, String groupId) {
        this.context = context;
        this.groupId = groupId;
        this.dataSource = new ContactDataSource();
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }

    public String getMentionIds() {
        return dataSource.buildMentionIds();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int before, int count) {
        deleting = count < before;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        this.start = start;
        this.before = before;
        this.count = count;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A replacement is handled as removal of the "before" old characters followed by
        // insertion of the "count" new ones.
        if (!suppressCallback && before > 0 && count > 0) {
            // Example: replacing 2 characters at 5 with 3 reports a deletion ending at 7 of length
            // 2, then an insertion of 3 at 5. This goes straight to the data source, so a
            // replacement never removes a whole mention.
            dataSource.onTextDeleted(start + before, before);
            handleTextChange(editable, start, count, false);
        } else {
            // A pure deletion passes the removed count and anything else the inserted count; a
            // suppressed edit also lands here, so cursorPos still moves.
            handleTextChange(editable, start, deleting ? before : count, deleting);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used to launch GroupMouseMembersActivity in handleTextChange.
        if (requestCode == 2000) {
            if (data != null) {
                CircleMemberModel model = data.getParcelableExtra("K_BUNDLE_MEMBERS");
                // No "@" is added, since the user already typed it just before cursorPos.
                insertMember(model, cursorPos, false);
            }
        }
    }

    /**
     * Inserts the name plus a trailing space at offset and records a mention segment for it; at
     * selects whether the inserted text carries its own "@".
     */
    private void insertMember(CircleMemberModel model, int offset, boolean at) {
        String text = model.getUserName() + " ";
        if (at) {
            text = "@" + text;
        }
        if (listener != null) {
            suppressCallback = true;
            listener.onInsertText(text, offset, text.length());
            suppressCallback = false;
        }
        // Existing segments are shifted before the new one is added, so the new segment is not
        // moved by its own insertion. Example: "@" typed at 0 leaves cursorPos 1, and "Bob "
        // inserted at 1 gives a segment from 0 with end 0 + 5 - 1 = 4.
        dataSource.onTextInserted(offset, text);
        // without a leading "@" in the inserted text, the span starts at the "@" typed just before it
        int startIndex = at ? offset : (offset - 1);
        dataSource.addSegment(model, startIndex);
    }

    private void handleTextChange(Editable editable, int start, int changedCount, boolean deleting) {
        // A deletion leaves the caret at the start of the removed range, and an insertion leaves
        // it after the new text.
        cursorPos = deleting ? start : (start + changedCount);
        // Edits the listener makes on this controller's behalf are applied to the data source by
        // the caller instead.
        if (suppressCallback) {
            return;
        }
        if (!deleting) {
            // The length check keeps subSequence inside the current text.
            if (changedCount > 0 && editable.length() >= (start + changedCount)) {
                CharSequence cs = editable.subSequence(start, start + changedCount);
                if (cs == null) return;
                // Only a single inserted "@" opens the picker; pasted text that contains "@" does
                // not.
                if (cs.toString().equals("@") && !TextUtils.isEmpty(groupId)) {
                    GroupMouseMembersActivity.launch((Activity) context, groupId, 2000);
                }
                dataSource.onTextInserted(start, cs.toString());
            }
        } else {
            // The data source takes the exclusive end of the deleted range plus its length.
            int end = start + changedCount;
            boolean handled = handleDeletion(end, changedCount);
            if (!handled) {
                dataSource.onTextDeleted(end, changedCount);
            }
        }
    }

    private boolean handleDeletion(int end, int count) {
        boolean handled = false;
        if (count != 1)  // only a single-character deletion removes a whole mention
            return handled;
        // end is the exclusive end of the removed character; findSegment matches an unbroken
        // segment whose end equals end - 1.
        SpanBlock.Segment segment = dataSource.findSegment(end);
        if (segment != null) {
            // Example: with a segment from 0 with end 4 for "@Bob ", a backspace over the space at
            // 4 gives end 5 and offset 5, so the listener is asked to drop 5 characters from 0.
            int offset = end - segment.start;
            if (listener != null) {
                suppressCallback = true;
                listener.onSpanDeleted(segment.start, offset);
                suppressCallback = false;
            }
            // A range ending at end with length offset starts exactly at segment.start, so the
            // segment is removed rather than marked broken.
            dataSource.onTextDeleted(end, offset);
            handled = true;
        }
        return handled;
    }

    public interface TextChangeListener {
        void onInsertText(String text, int offset, int length);

        void onSpanDeleted(int offset, int length);
    }

    /**
     * All mention segments for one member; text is "@", the name and a space, and its length fixes
     * where each segment ends.
     */
    public static class SpanBlock {

        private String text;
        private CircleMemberModel member;
        private List<Segment> segments = new ArrayList<>();

        public SpanBlock(String text, CircleMemberModel member) {
            this.text = "@" + text + " ";
            this.member = member;
        }

        public Segment addSegment(int startIndex) {
            // end is the index of the trailing space, which findSegmentEndingAt relies on.
            int end = startIndex + text.length() - 1;//should exclude space
            Segment segment = new Segment(startIndex, end);
            segments.add(segment);
            return segment;
        }


        public void onTextInserted(int offset, String text) {
            if (text == null) return;
            int length = text.length();
            for (Segment segment : segments) {
                // Text inserted after the start and at or before end lands inside the mention,
                // which grows and is broken. Inserting at or before the start shifts it, so
                // inserting 2 at 3 moves 3..7 to 5..9. Insertions after end leave it alone.
                if (offset > segment.start && offset <= segment.end) {
                    segment.end += length;
                    segment.broken = true;
                } else if (offset <= segment.start) {
                    segment.start += length;
                    segment.end += length;
                }
            }
        }

        public void onTextDeleted(int offset, int length) {
            // offset is the exclusive end of the removed range, so the range begins at offset -
            // length.
            int startOffset = offset - length;
            Iterator<Segment> iterator = segments.iterator();
            while (iterator.hasNext()) {
                Segment segment = iterator.next();
                if (offset > segment.start) {
                    // A range reaching over the segment's start removes the whole segment, even
                    // when it covers only part of it.
                    if (startOffset <= segment.start) {
                        iterator.remove();
                    } else if (startOffset <= segment.end) {
                        segment.broken = true;
                        segment.end -= length;
                    }
                } else if (offset <= segment.start) {// segment lies after the deleted range: shift it
                    // Example: deleting 2 characters ending at 5 moves a segment from 5..9 to
                    // 3..7.
                    segment.start -= length;
                    segment.end -= length;
                }
            }
        }

        /**
         * Returns the first unbroken segment whose end, the index of its trailing space, is one
         * less than the given exclusive end, or null.
         */
        public Segment findSegmentEndingAt(int end) {
            end = end - 1; //should exclude space
            for (Segment segment : segments) {
                if (!segment.broken && segment.end == end) {
                    return segment;
                }
            }
            return null;
        }

        /**
         * False for an empty list, otherwise true as soon as one segment is not broken.
         */
        public boolean hasActiveSegment() {
            int size = segments.size();
            if (size == 0) return false;
            boolean active = false;
            for (Segment segment : segments) {
                if (!segment.broken) {
                    active = true;
                    break;
                }
            }
            return active;
        }

        public static class Segment {
            int start;
            int end;
            boolean broken = false;

            public Segment(int start, int end) {
                this.start = start;
                this.end = end;
            }
        }
    }

    /**
     * Mention blocks keyed by user name and id and updated on every edit; a block is dropped once
     * none of its segments is intact.
     */
    public static class ContactDataSource {

        private Map<String, SpanBlock> blocks = new HashMap<>();

        public void addSegment(CircleMemberModel model, int startOffset) {
            // The key is "name_id", so two members sharing a name keep separate blocks.
            String key = buildKey(model.getUserName(), model.getUserId());
            SpanBlock block = blocks.get(key);
            if (block == null) {
                block = new SpanBlock(model.getUserName(), model);
                blocks.put(key, block);
            }
            block.addSegment(startOffset);
        }

        public String buildKey(String userName, int userId) {
            return String.format("%s_%s", userName, userId);
        }

        /**
         * Ids follow HashMap iteration order, not text order, and are joined by commas with the
         * last comma removed; with no active block the result is "".
         */
        public String buildMentionIds() {
            StringBuilder sb = new StringBuilder();
            Set<String> keySet = blocks.keySet();
            for (String key : keySet) {
                SpanBlock block = blocks.get(key);
                if (block.hasActiveSegment()) {
                    CircleMemberModel model = block.member;
                    sb.append(block.member.getUserId()).append(",");
                }
            }
            if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);

            return sb.toString();
        }

        /**
         * Returns the first match across blocks in HashMap order, or null.
         */
        public SpanBlock.Segment findSegment(int end) {
            Set<String> keySet = blocks.keySet();
            for (String key : keySet) {
                SpanBlock block = blocks.get(key);
                SpanBlock.Segment segment = block.findSegmentEndingAt(end);
                if (segment != null) return segment;
            }
            return null;
        }

        public void onTextInserted(int offset, String text) {
            Iterator<String> iterator = blocks.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SpanBlock block = blocks.get(key);
                block.onTextInserted(offset, text);
                // Removal goes through the key-set iterator so the map can shrink while it is
                // walked.
                if (!block.hasActiveSegment()) {
                    iterator.remove();
                }
            }
        }

        public void onTextDeleted(int offset, int length) {
            Iterator<String> iterator = blocks.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SpanBlock block = blocks.get(key);
                block.onTextDeleted(offset, length);
                if (!block.hasActiveSegment()) {
                    iterator.remove();
                }
            }
        }
    }

}
