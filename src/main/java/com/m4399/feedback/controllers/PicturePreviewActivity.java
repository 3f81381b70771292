/*
 * Previews the image whose Uri arrives in the launching Intent and lets the user confirm or
 * cancel. Confirming through the toolbar menu returns RESULT_OK with the same Intent, and back
 * navigation returns RESULT_CANCELED.
 */
package com.m4399.feedback.controllers;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.m4399.feedback.R;
import com.m4399.framework.utils.UriUtils;

public class PicturePreviewActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The optional theme is set before super.onCreate so it applies to the inflated layout.
		if (FeedbackManager.getInstance().getPlaceholderRes() != null)
		{
			setTheme(FeedbackManager.getInstance().getPlaceholderRes());
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.m4399_activity_picture_preview);
		setupToolbar();
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		Uri uri = getIntent().getData();
		// Glide loads the file path resolved from the Uri as a bitmap, showing the placeholder
		// drawable until it is ready.
		Glide.with(this)
				.load(UriUtils.convertUriToPath(uri, this))
				.asBitmap()
				.placeholder(R.drawable.m4399_png_btn_image_nor)
				.into(imageView);
	}

	private void setupToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.picture_preview);
		if (FeedbackManager.getInstance().getFallbackRes() != null)
		{
			toolbar.setBackgroundColor(FeedbackManager.getInstance().getFallbackRes());
		}
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.m4399_png_actionbar_item_back);
		toolbar.setOnMenuItemClickListener(this);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.picture_preview, menu);
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		if (item.getItemId() == R.id.action_ok)
		{
			// The incoming Intent is returned as the result, so the caller gets back the previewed
			// Uri as its data.
			setResult(RESULT_OK, getIntent());
			finish();
		}
		// Returns true for every item, so items other than action_ok are consumed without effect.
		return true;
	}
}
