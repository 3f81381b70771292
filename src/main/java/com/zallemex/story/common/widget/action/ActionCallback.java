/*
 * Callback that receives the AlertAction whose button the user activated.
 */
package com.zallemex.story.common.widget.action;

public interface ActionCallback {

    void onActionClick(AlertAction action);

}
