package com.teltario.easylauncher;

import android.graphics.Color;

import com.uservoice.uservoicesdk.Config;

/**
 * The feedback screen's forum and topic, drawn in the all-apps screen's bottom bar colour.
 */
final class FeedbackConfig extends Config {

    FeedbackConfig(LoaderCustom launcher, int forumId, int topicId, int color) {
        super(forumId, topicId, new FeedbackColors(launcher, color, Color.WHITE, color));
    }
}
