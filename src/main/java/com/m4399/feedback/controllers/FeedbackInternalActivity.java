/*
 * Hosts the feedback fragment in its container with the toolbar shown, applying the theme from
 * getPlaceholderRes first when one is set, since setTheme must precede super.onCreate.
 */
package com.m4399.feedback.controllers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.m4399.feedback.R;

public final class FeedbackInternalActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (FeedbackManager.getInstance().getPlaceholderRes() != null)
		{
			setTheme(FeedbackManager.getInstance().getPlaceholderRes());
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.m4399_activity_feedback);
		FeedbackManager.getInstance().showFeedbackFragment(getSupportFragmentManager(),
				R.id.feedback_fragment_container,
				true);
	}
}
