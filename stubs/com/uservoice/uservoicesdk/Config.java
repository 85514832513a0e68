// Stand-in for the feedback SDK, which no registry here serves: what the feedback screen shows.
package com.uservoice.uservoicesdk;

public class Config {

    final int forumId;
    final int topicId;
    final b_2 colors;

    public Config(int forumId, int topicId, b_2 colors) {
        this.forumId = forumId;
        this.topicId = topicId;
        this.colors = colors;
    }
}
