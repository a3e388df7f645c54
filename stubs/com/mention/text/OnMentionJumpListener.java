/* Small replacement for the mention library's jump listener (the caller's obfuscated "e"):
   told when the user types '@' or '#' in a RichEditText, so the screen can open a picker. */
package com.mention.text;

public interface OnMentionJumpListener {

    void onAtTyped();

    void onTopicTyped();
}
