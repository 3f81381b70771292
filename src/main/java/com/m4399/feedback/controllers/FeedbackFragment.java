/*
 * Shows a feedback conversation: pages of messages come from a MessageListRequest into a
 * MessageAdapter on a bottom-stacked RecyclerView, and the user can send text or images. A sent
 * message is added to the provider's list, sorted, shown and then sent; MessageSendListener
 * changes its status and may schedule a canned auto-reply a couple of seconds later. Three RxBus
 * tags trigger a reload, a send or an appended incoming message; the registration made in
 * onViewCreated is undone in onDestroyView. Scrolling goes through scrollToPosition, with
 * pendingScroll and onScrolled finishing deferred alignments, and a global layout listener scrolls
 * down when the list shrinks.
 */
package com.m4399.feedback.controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.m4399.feedback.R;
import com.m4399.feedback.FeedbackImageUploader;
import com.m4399.feedback.config.FeedbackConfigKey;
import com.m4399.feedback.model.FeedbackMessage;
import com.m4399.feedback.request.MessageListRequest;
import com.m4399.feedback.request.MessageSendRequest;
import com.m4399.feedback.widget.InputLayout;
import com.m4399.framework.config.Config;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.framework.utils.KeyboardUtils;
import com.m4399.framework.utils.RandomUtils;
import com.m4399.framework.utils.UriUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class FeedbackFragment extends Fragment implements View.OnClickListener
	, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener
{
	private Toolbar toolbar;
	private InputLayout inputPanel;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	private TextView contactView;
	private MessageAdapter adapter;
	private LinearLayoutManager layoutManager;
	private MessageListRequest dataProvider;
	/**
	 * Reply texts for auto-replies: FeedbackManager's tags, or the auto_replies string array when
	 * there are no tags.
	 */
	private List<String> autoReplies;
	/**
	 * Starts at 0, so the first successful send schedules a reply unless the device has been up
	 * for less than a minute.
	 */
	private long lastAutoReplyTime;
	/**
	 * Pending auto-reply; onDestroyView unsubscribes it so a delayed reply is not added after the
	 * view is gone.
	 */
	private Subscription subscription;
	/**
	 * Index of the last auto-reply used, -1 before any, so the next pick can avoid repeating it.
	 */
	private int lastAutoReplyIndex = -1;
	private boolean showToolbar = true;
	/**
	 * Adapter position that scrollToTargetPosition aligns to the top after a deferred scroll.
	 */
	private int scrollTargetPosition;
	/**
	 * Set by scrollToPosition when the target lies below the visible items; the next onScrolled
	 * clears it and finishes the alignment.
	 */
	private boolean pendingScroll = false;
	/**
	 * RecyclerView height from the previous global layout; it starts at 0, so the first layout
	 * never triggers a scroll.
	 */
	private int lastListHeight;

	public static FeedbackFragment newInstance()
	{
		return new FeedbackFragment();
	}

	/**
	 * Must be called before onViewCreated, since setupToolbar reads the flag only there.
	 */
	protected void setShowToolbar(boolean visible)
	{
		this.showToolbar = visible;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// FeedbackManager's tags take precedence; the bundled array is the fallback when the tag
		// list is empty.
		if (FeedbackManager.getInstance().getTags().size() == 0)
		{
			autoReplies = Arrays.asList(getResources().getStringArray(R.array.auto_replies));
		} else
		{
			autoReplies = FeedbackManager.getInstance().getTags();
		}
		// Created only when absent, so a message list this instance already holds is kept when the
		// view is rebuilt.
		if (dataProvider == null)
		{
			dataProvider = new MessageListRequest();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with a null parent, so the root's layout parameters are not resolved against a
		// container.
		return inflater.inflate(R.layout.m4399_fragment_feedback, null);
	}

	public void sendImage(String path)
	{
		sendMessage(2, path);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 is the image picker from onPickImageClick and 3 is ContactSetActivity
		// from onClick; any non-OK result is ignored.
		if (resultCode != Activity.RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
			case 1:
				if (data == null)
					return;
				Uri image = data.getData();
				// The picked content Uri is turned into a file path and sent as an image message
				// (type 2).
				String path = UriUtils.convertUriToPath(image, getActivity());
				sendImage(path);
				break;
			case 3:
				loadContact();
				break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Registered here and unregistered in onDestroyView, so the RxBus handlers below only run
		// while the view exists.
		RxBus.get().register(this);
		toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		contactView = (TextView) view.findViewById(R.id.tv_contact);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		inputPanel = (InputLayout) view.findViewById(R.id.input_panel);
		// Returning true consumes touches outside the list's visible rectangle; touches inside
		// pass through.
		view.findViewById(R.id.linear_layout).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Rect outRect = new Rect();
				recyclerView.getLocalVisibleRect(outRect);
				boolean isTouchYOutside = !outRect.contains((int) event.getX(), (int) event.getY());
				return isTouchYOutside;
			}
		});
		view.findViewById(R.id.header_content_set).setOnClickListener(this);
		setupToolbar();
		// The setup calls need the views found above, and setupRecyclerView must run before
		// loadMessages because the load callbacks use adapter and layoutManager.
		loadContact();
		setupRecyclerView();
		setupInputPanel();
		setupRefreshLayout();
		registerLayoutListener();

		// With true, true, true the call checks haveMore instead of calling init, shows the
		// spinner and scrolls to the newest message on success.
		loadMessages(true, true, true);
	}

	private void scrollToTargetPosition()
	{
		// Converts the adapter position to a child index: target 19 with first visible 15 gives
		// child 4, and scrolling by its top puts it at the top edge. Targets outside the attached
		// children are ignored.
		int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
		int scrollToItem = scrollTargetPosition - firstVisibleItem;
		if (scrollToItem >= 0 && scrollToItem < recyclerView.getChildCount())
		{
			int top = recyclerView.getChildAt(scrollToItem).getTop();
			recyclerView.scrollBy(0, top);
		}
	}

	private void registerLayoutListener()
	{
		recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The foreground flag is true only between onStart and onStop.
		FeedbackManager.getInstance().setForeground(true);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FeedbackManager.getInstance().setForeground(false);
	}

	private void setupToolbar()
	{
		// When hidden, no navigation, title or colour is set up.
		if (!showToolbar)
		{
			toolbar.setVisibility(View.GONE);
			return;
		}
		toolbar.setNavigationIcon(R.drawable.m4399_png_actionbar_item_back);
		toolbar.setTitle(R.string.feedback);
		toolbar.setTitleTextColor(Color.WHITE);
		// An optional colour from getFallbackRes tints the toolbar; without it the layout's own
		// background stays.
		if (FeedbackManager.getInstance().getFallbackRes() != null)
		{
			toolbar.setBackgroundColor(FeedbackManager.getInstance().getFallbackRes());
		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});
	}

	private void setupInputPanel()
	{
		inputPanel.setShowPickPicture(FeedbackManager.getInstance().isEnableImage());
		if (!TextUtils.isEmpty(FeedbackManager.getInstance().getContact()))
		{
			inputPanel.setEditHintContent("我想找\"" + FeedbackManager.getInstance().getContact() + "\"");
		}
		inputPanel.setOnClickListener(new InputLayout.InputClickListener()
		{
			@Override
			public void onSendClick(View v)
			{
			    String message = inputPanel.getEditContent();
				// Two checks run: an empty field, then text that is empty once emoji are stripped.
				// Each shows a toast and keeps the input. Only the stripped text is sent, as type
				// 1.
				if (TextUtils.isEmpty(message))
				{
					Toast.makeText(getContext(), getString(R.string.edittext_empty), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				String filter = stripEmoji(message);
				if (TextUtils.isEmpty(filter))
				{
					Toast.makeText(getContext(), "请反馈文字内容噢", Toast.LENGTH_SHORT).show();
					return;
				}
				sendMessage(1, filter);
				inputPanel.clearEditContent();
			}

			@Override
			public void onPickImageClick(View v)
			{
				// Without a callback the system picker starts with request code 1 and its result
				// arrives in onActivityResult; otherwise the callback handles picking.
				if (FeedbackManager.getInstance().getCallback() == null)
				{
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, 1);
				} else
				{
					FeedbackManager.getInstance().getCallback().onPickImage();
				}
			}
		});
	}

	private void setupRecyclerView()
	{
		layoutManager = new LinearLayoutManager(getContext());
		// Stacking from the end fills the list from the bottom.
		layoutManager.setStackFromEnd(true);
		recyclerView.setLayoutManager(layoutManager);
		// The adapter is reused across view recreations and is given the provider's messages.
		adapter = adapter == null ? new MessageAdapter() : adapter;
		adapter.setMessages(dataProvider.getMessages());
		recyclerView.setAdapter(adapter);
		// The fragment's onTouch hides the keyboard on touch down.
		recyclerView.setOnTouchListener(this);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				// Only the first scroll event after a deferred scrollToPosition does the
				// alignment, and the flag is cleared before it.
				if (!pendingScroll)
				{
					return;
				}
				pendingScroll = false;

				scrollToTargetPosition();
			}
		});
	}

	private void setupRefreshLayout()
	{
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh passes false for the last argument, so on success it moves to
				// position getPageSize() - 1 instead of the bottom.
				loadMessages(true, true, false);
			}
		});
	}

	private void loadContact()
	{
		// An empty stored contact leaves the text view as it was.
		final String contact = (String) Config.getValue(FeedbackConfigKey.CONTACT);
		if (!TextUtils.isEmpty(contact))
		{
			contactView.setText(contact);
		}
	}

	private void sendMessage(int contentType, String content)
	{
		// Outgoing messages get status 1 and owner 1. The list is re-sorted after adding, using
		// FeedbackMessage's natural ordering.
		FeedbackMessage message = createMessage(contentType, content, 1, 1);
		dataProvider.addMessage(message);
		Collections.sort(dataProvider.getMessages());
		adapter.notifyDataSetChanged();
		// The scroll is posted 50 ms later, after the refresh has been requested; the network send
		// starts right away.
		scrollToBottom(50);
		asyncSendMessage(message);
	}

	private FeedbackMessage createMessage(int type, String content, int status, int owner)
	{
		FeedbackMessage message = new FeedbackMessage();
		// Only text (type 1) is escaped; image paths are stored as given.
		if (type == 1)
		{
			message.setContent(escapeHtml(content));
		} else
		{
			message.setContent(content);
		}
		message.setStatus(status);
		message.setType(type);
		message.setOwner(owner);
		return message;
	}

	private String escapeHtml(String content)
	{
		// Only spaces and '<' are replaced. For example, "a <b" becomes "a&nbsp;&lt;b".
		return content.replace(" ", "&nbsp;").replace("<", "&lt;");
	}

	private String stripEmoji(String source)
	{
		// Null is returned as null.
		if (source == null)
		{
			return source;
		}
		// Matches code points in two surrogate-pair ranges plus U+2600 to U+27FF, and every match
		// is removed; text made only of such characters becomes empty, which the send handler
		// rejects.
		String patternString = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]";
		Pattern pattern = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher matcher = pattern.matcher(source);
		if (matcher.find())
		{
			return matcher.replaceAll("");
		} else
		{
			return source;
		}
	}

	/**
	 * Reports one send's outcome by changing that message's status in place and refreshing the
	 * adapter.
	 */
	public final class MessageSendListener implements ILoadPageEventListener
	{
		private final FeedbackMessage message;

		public MessageSendListener(FeedbackMessage message)
		{
			this.message = message;
		}

		@Override
		public void onSuccess()
		{
			message.setStatus(2);
			// With notifications off, only the status change is shown.
			if (!FeedbackManager.getInstance().isEnableNotify())
			{
				adapter.notifyDataSetChanged();
				return;
			}
			// Auto-replies are throttled to one per 60 000 ms: a send 30 s after the last
			// scheduled reply only refreshes and scrolls.
			if (SystemClock.elapsedRealtime() - lastAutoReplyTime < 60 * 1000)
			{
				adapter.notifyDataSetChanged();
				scrollToBottom(0);
				return;
			}
			lastAutoReplyTime = SystemClock.elapsedRealtime();
			scheduleAutoReply();
		}

		@Override
		public void onFailure(Throwable error, int statusCode, String content, int throwable, JSONObject headers)
		{
			// Status 3 is set before the UI work, so it stays even if the refresh or toast throws;
			// such exceptions are swallowed.
			message.setStatus(3);
			try
			{
				adapter.notifyDataSetChanged();
				String errorMessage = resolveErrorMessage(error, statusCode, content);
				Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
			} catch (Exception e)
			{
				// ignore
			}
		}

		private void scheduleAutoReply()
		{
			// Built on a new thread, emitted after 2 s and delivered on the main thread, where the
			// reply is added, sorted and scrolled to. It is kept in subscription so onDestroyView
			// can cancel it.
			subscription = Observable.create(new Observable.OnSubscribe<FeedbackMessage>()
			{
				@Override
				public void call(Subscriber<? super FeedbackMessage> subscriber)
				{
					// pick a reply different from the previous one
					int index;
					do
					{
						index = RandomUtils.nextInt(0, autoReplies.size());
					} while (index == lastAutoReplyIndex && autoReplies.size() > 1);
					lastAutoReplyIndex = index;
					FeedbackMessage m = createMessage(1
							, autoReplies.get(index)
							, 2
							, 2);
					m.setTime(message.getTime() + 2);
					subscriber.onNext(m);
				}
			})
					.delay(2, TimeUnit.SECONDS)
					.subscribeOn(Schedulers.newThread())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<FeedbackMessage>()
					{
						@Override
						public void call(FeedbackMessage m)
						{
							dataProvider.addMessage(m);
							Collections.sort(dataProvider.getMessages());
							adapter.notifyDataSetChanged();
							scrollToBottom(0);
						}
					});
		}

		@Override
		public void onBefore()
		{

		}
	}

	private void loadMessages(final boolean isFirstPage, final boolean showProgress, final boolean scrollToBottom)
	{
		// With isFirstPage true, loading stops early when the provider reports no more data,
		// clearing the spinner; with false, init() resets the provider before loading.
		if (isFirstPage)
		{
			if (!dataProvider.haveMore())
			{
				refreshLayout.setRefreshing(false);
				return;
			}
		} else
		{
			dataProvider.init();
		}
		ILoadPageEventListener listener = new ILoadPageEventListener()
		{
			@Override
			public void onSuccess()
			{
				// Both outcomes re-enable sending, which onBefore disabled, and stop the spinner.
				if (inputPanel != null)
				{
					inputPanel.setSendEnabled(true);
				}
				refreshLayout.setRefreshing(false);
				adapter.notifyDataSetChanged();
				if (scrollToBottom)
				{
					scrollToBottom(0);
				} else
				{
					// Without scrollToBottom the view moves to position pageSize - 1, e.g. 19 for
					// a page size of 20, possibly through the deferred alignment.
					scrollTargetPosition = FeedbackManager.getInstance().getPageSize() - 1;
					scrollToPosition(scrollTargetPosition);
				}
			}

			@Override
			public void onFailure(Throwable error, int statusCode, String content, int throwable, JSONObject headers)
			{
				if (inputPanel != null)
				{
					inputPanel.setSendEnabled(true);
				}
				refreshLayout.setRefreshing(false);
				// The toast is skipped once the activity is destroyed.
				if (!ActivityStateUtils.isDestroy(getActivity()))
				{
					String errorMessage = resolveErrorMessage(error, statusCode, content);
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onBefore()
			{
				refreshLayout.setRefreshing(showProgress);
				if (inputPanel != null)
				{
					inputPanel.setSendEnabled(false);
				}
			}
		};
		// The page size is applied before every load.
		dataProvider.setLimit(FeedbackManager.getInstance().getPageSize());
		dataProvider.loadData(listener);
	}

	/**
	 * Targets at or above the first visible item, and beyond the last visible one, go to
	 * scrollToPosition(position). A visible target is aligned by its top offset. The beyond case also sets
	 * pendingScroll so onScrolled finishes the alignment.
	 */
	private void scrollToPosition(int position)
	{
		int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
		int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
		if (position <= firstVisibleItem)
		{
			recyclerView.scrollToPosition(position);
		} else if (position <= lastVisibleItem)
		{
			int top = recyclerView.getChildAt(position - firstVisibleItem).getTop();
			recyclerView.scrollBy(0, top);
		} else
		{
			recyclerView.scrollToPosition(position);
			pendingScroll = true;
		}
	}

	/**
	 * The string payload is ignored. The provider is reset and reloaded without a spinner, then
	 * the view scrolls to the bottom.
	 */
	@Subscribe(tags = {@Tag("feedback_get_latest_msg")})
	@Keep
	public void loadLatestData(String stub)
	{
		loadMessages(false, false, true);
	}

	/**
	 * Also an RxBus handler. Type 1 goes through MessageSendRequest and type 2 uploads the file
	 * path held in the content; other types are not sent. Either way MessageSendListener updates
	 * the message.
	 */
	@Subscribe(tags = {@Tag("feedback_send_msg")})
	@Keep
	public void asyncSendMessage(FeedbackMessage message)
	{
		if (message.getType() == 1)
		{
			MessageSendRequest request = new MessageSendRequest();
			request.setMessage(message);
			request.loadData(new MessageSendListener(message));
		} else if (message.getType() == 2)
		{
			FeedbackImageUploader.uploadImage(message.getContent(), new MessageSendListener(message));
		}
	}

	@Subscribe(tags = {@Tag("feedback_add_latest_msg")})
	@Keep
	public void addLatestMessage(String message)
	{
		// The message (status 2, owner 2) is built at once on the calling thread, then added on
		// the main thread after 1 s; errors are ignored.
		Observable.just(createMessage(1
				, message
				, 2
				, 2))
				.delay(1, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<FeedbackMessage>()
				{
					@Override
					public void call(FeedbackMessage m)
					{
						dataProvider.addMessage(m);
						Collections.sort(dataProvider.getMessages());
						adapter.notifyDataSetChanged();
						scrollToBottom(0);
					}
				}, new Action1<Throwable>()
				{
					@Override
					public void call(Throwable throwable)
					{
						// ignore
					}
				});
	}

	@Override
	public void onDestroyView()
	{
		// The layout listener is removed only while the observer is alive, since a dead observer
		// throws on removal.
		ViewTreeObserver observer = recyclerView.getViewTreeObserver();
		if (observer.isAlive())
		{
			observer.removeGlobalOnLayoutListener(this);
		}
		super.onDestroyView();
		// Cancels a pending auto-reply.
		if (subscription != null && !subscription.isUnsubscribed())
		{
			subscription.unsubscribe();
		}
		RxBus.get().unregister(this);
	}

	private void scrollToBottom(long delay)
	{
		// With zero or one message nothing is scrolled.
		if (dataProvider.getMessages().size() <= 1)
		{
			return;
		}
		recyclerView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// The last index is read when the runnable runs, so messages added during the
				// delay are included.
				scrollToPosition(dataProvider.getMessages().size() - 1);
			}
		}, delay);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Opens the contact editor with request code 3; onActivityResult reloads the contact on
		// RESULT_OK.
		if (id == R.id.header_content_set)
		{
			Intent intent = new Intent(getActivity(), ContactSetActivity.class);
			startActivityForResult(intent, 3);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int id = v.getId();
		if (id == R.id.recycler_view)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				KeyboardUtils.hideKeyboard(getContext(), v);
			}
		}
		// Returns false so the RecyclerView still handles the touch and scrolls.
		return false;
	}

	@Override
	public void onGlobalLayout()
	{
		int listHeight = recyclerView.getHeight();
		// Scrolls to the bottom only when the list got shorter, e.g. from 1200 px to 700 px;
		// growth or equal height only records the new value.
		if (listHeight < lastListHeight)
		{
			scrollToBottom(0);
		}
		lastListHeight = listHeight;
	}

	private String getErrorText(int statusCode)
	{
		String errorText = "抱歉，发生未知错误";
		// Codes 0 and -103 share one text; any code not listed keeps the default.
		switch (statusCode)
		{
			case 0:
			case -103:
				errorText = "当前网络不给力，请检查您的网络";
				break;
			case 404:
				errorText = "抱歉，我们找不到您要的东东了";
				break;
			case 503:
				errorText = "抱歉，服务器哥不小心出错了";
				break;
			case 200:
				errorText = "网络异常，请尝试切换您的网络";
				break;
		}
		return errorText;
	}

	private String resolveErrorMessage(Throwable error, int statusCode, String errorMessage)
	{
		// Without a Throwable the server content is shown if non-empty, otherwise an empty string.
		// With one, the error is logged through Timber and the text comes from the status code,
		// ignoring content; an error with code 503 gives the 503 text.
		if (error == null && !TextUtils.isEmpty(errorMessage))
			return errorMessage;
		else if (error == null && TextUtils.isEmpty(errorMessage))
			return "";
		String errorText = "";
		if (error != null)
		{
			timber.log.Timber.v(error, null);
			errorText = getErrorText(statusCode);
		}
		return errorText;
	}
}
