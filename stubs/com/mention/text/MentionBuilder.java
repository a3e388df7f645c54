/* Small replacement for the mention library's builder (the caller's obfuscated "f"): hands a RichEditText
   the lists of mentioned users and topics, their colours and the jump listener. */
package com.mention.text;

import android.graphics.Color;

import java.util.List;

public class MentionBuilder {

    private RichEditText editText;
    private List<UserModel> users;
    private List<TopicModel> topics;
    private String userColor = "#0000FF";
    private String topicColor = "#0000FF";
    private OnMentionJumpListener listener;

    public MentionBuilder setEditText(RichEditText editText) {
        this.editText = editText;
        return this;
    }

    public MentionBuilder setUserModels(List<UserModel> users) {
        this.users = users;
        return this;
    }

    public MentionBuilder setTopicModels(List<TopicModel> topics) {
        this.topics = topics;
        return this;
    }

    public MentionBuilder setUserColor(String color) {
        this.userColor = color;
        return this;
    }

    public MentionBuilder setTopicColor(String color) {
        this.topicColor = color;
        return this;
    }

    public MentionBuilder setJumpListener(OnMentionJumpListener listener) {
        this.listener = listener;
        return this;
    }

    public void build() {
        editText.setup(users, topics, Color.parseColor(userColor), Color.parseColor(topicColor), listener);
    }
}
