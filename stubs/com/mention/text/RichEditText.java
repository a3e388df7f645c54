/* Small replacement for the mention library's RichEditText: only the members this app calls.
   An EditText that colours "@name" mentions and "#topic#" entries, keeps the list of mentioned users
   in step with the text, and reports a typed '@' or '#' to a listener. */
package com.mention.text;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RichEditText extends EditText {

    private List<UserModel> users = new ArrayList<>();
    private List<TopicModel> topics = new ArrayList<>();
    private int userColor;
    private int topicColor;
    private OnMentionJumpListener listener;
    private boolean inserting;

    public RichEditText(Context context) {
        this(context, null);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inserting || listener == null || count != 1) {
                    return;
                }
                char typed = s.charAt(start);
                if (typed == '@') {
                    listener.onAtTyped();
                } else if (typed == '#') {
                    listener.onTopicTyped();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!inserting) {
                    dropRemovedMentions(s);
                    colourMentions(s);
                }
            }
        });
    }

    void setup(List<UserModel> users, List<TopicModel> topics, int userColor, int topicColor,
               OnMentionJumpListener listener) {
        if (users != null) {
            this.users = users;
        }
        if (topics != null) {
            this.topics = topics;
        }
        this.userColor = userColor;
        this.topicColor = topicColor;
        this.listener = listener;
    }

    /** Inserts "@name " at the cursor (the mention was picked from the @ button). */
    public void insertUser(UserModel user) {
        insertMention(user, "@" + user.getUser_name() + " ");
    }

    /** Completes an '@' the user typed just before the cursor with "name ". */
    public void insertUserAfterAt(UserModel user) {
        int cursor = getSelectionStart();
        if (cursor > 0 && getText().charAt(cursor - 1) == '@') {
            insertMention(user, user.getUser_name() + " ");
        } else {
            insertUser(user);
        }
    }

    private void insertMention(UserModel user, String text) {
        users.add(user);
        Editable editable = getText();
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), start);
        inserting = true;
        editable.replace(start, end, text);
        inserting = false;
        setSelection(start + text.length());
        colourMentions(editable);
    }

    private void dropRemovedMentions(Editable s) {
        String text = s.toString();
        for (Iterator<UserModel> it = users.iterator(); it.hasNext(); ) {
            if (!text.contains("@" + it.next().getUser_name())) {
                it.remove();
            }
        }
    }

    private void colourMentions(Editable s) {
        for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
            s.removeSpan(span);
        }
        String text = s.toString();
        for (UserModel user : users) {
            colourAll(s, text, "@" + user.getUser_name(), userColor);
        }
        for (TopicModel topic : topics) {
            colourAll(s, text, "#" + topic.getTopicName() + "#", topicColor);
        }
    }

    private static void colourAll(Editable s, String text, String token, int color) {
        int from = text.indexOf(token);
        while (from >= 0) {
            s.setSpan(new ForegroundColorSpan(color), from, from + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = text.indexOf(token, from + token.length());
        }
    }
}
