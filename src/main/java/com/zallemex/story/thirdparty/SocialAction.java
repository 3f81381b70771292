/*
 * Abstract share action that adds nothing beyond the BaseShareAction constructor.
 */
package com.zallemex.story.thirdparty;

import android.content.Context;

public abstract class SocialAction extends BaseShareAction {

    public SocialAction(Context context) {
        super(context);
    }
}
