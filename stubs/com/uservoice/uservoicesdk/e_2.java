// Stand-in for the feedback SDK, which no registry here serves: it keeps the configuration, and
// opening feedback only logs what the screen would show.
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public final class e_2 {

    private static Config config;

    public static void a(Config configuration, Context context) {
        config = configuration;
    }

    public static void o(Context context) {
        Log.i("Feedback", String.format("forum %d topic %d colours #%08x #%08x #%08x", config.forumId, config.topicId,
                config.colors.bg(), config.colors.bh(), config.colors.getPrimaryColor()));
    }
}
