/* Small replacement for the mention library's TopicModel: a topic shown in a RichEditText as "#name#". */
package com.mention.text;

public class TopicModel {

    private String topicName;
    private String topicId;

    public String getTopicName() {
        return topicName;
    }

    public String getTopicId() {
        return topicId;
    }
}
