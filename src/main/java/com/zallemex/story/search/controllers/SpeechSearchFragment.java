/*
 * Runs press-and-hold voice search. A long press on SpeechButton checks the record-audio
 * permission, then starts a SpeechRecognizer whose callbacks come back to this fragment. Partial
 * results are parsed from JSON, stripped of punctuation and appended to recognizedText. Releasing
 * the button stops listening, while sliding up by the button's height cancels. updateUiState moves
 * the panel through numbered states and schedules delayed runnables on the shared handler, one of
 * which submits the text to SearchActivity.doSearch. The state field remembers the last state so
 * that onUp can leave a no-result tip in place.
 */
package com.zallemex.story.search.controllers;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.book.helper.SafeHandler;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.search.views.SpeechButton;
import com.zallemex.story.manager.PermissionRequester;
import com.zallemex.story.manager.router.StoryNavigator;
import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeechSearchFragment extends BaseFragment implements RecognizerListener, SpeechButton.SpeechTouchListener {

    /**
     * Set by casting the context in onAttach; a host that is not a SearchActivity throws
     * ClassCastException there.
     */
    private SearchActivity searchActivity;

    private SpeechButton speechButton;

    private View speechPanel;
    private LottieAnimationView lottieView;
    private TextView loosenText;
    private TextView noteText;
    private ImageView statusIcon;
    /**
     * Created on the first granted listen in startListening and reused for later presses until
     * release.
     */
    private SpeechRecognizer recognizer;
    /**
     * Accumulates text across onResult calls; it is reset when listening starts and after a
     * submit.
     */
    private String recognizedText;
    private SafeHandler handler = new SafeHandler();
    /**
     * Last value passed to updateUiState; onUp reads it to decide whether to skip its handling.
     */
    private int state;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        searchActivity = (SearchActivity) context;
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_speech_search;
    }

    @Override
    protected void initView(ViewGroup rootView, Bundle savedInstanceState) {
        speechButton = (SpeechButton) mainView.findViewById(R.id.tv_speech);
        speechPanel = mainView.findViewById(R.id.rl_speech_content);
        statusIcon = (ImageView) mainView.findViewById(R.id.iv_speech_status);
        noteText = (TextView) mainView.findViewById(R.id.tv_speech_note);
        loosenText = (TextView) mainView.findViewById(R.id.tv_speech_loosen);
        lottieView = (LottieAnimationView) mainView.findViewById(R.id.v_speech_lottie);
        // The image folder and animation data load from assets, and looping keeps the animation
        // running for the whole recording.
        lottieView.setImageAssetsFolder("animation/speech/images");
        lottieView.setAnimation("animation/speech/data.json");
        lottieView.loop(true);
        speechButton.setOnSpeechTouchListener(this);
        // A failure to create the SpeechUtility is only logged, so the view
        // still opens.
        createSpeechUtility();
    }

    private void createSpeechUtility() {
        try {
            // Any Throwable, errors included, is caught and only logged.
            SpeechUtility.createUtility(getContext(), "appid=YOUR_APP_ID");
        } catch (Throwable e) {
            Timber.e(e.getMessage());
        }

    }

    @Override
    public void onLongPress() {
        // onLongPress starts the audio permission check. Listening begins only from onGranted.
        checkPermissionAndListen();
        UMengEventUtils.onEvent("voice_search_click_click");
    }

    private void checkPermissionAndListen() {
        // The config is set on the shared requester first and request() is called after it, in
        // that order.
        PermissionRequester.getInstance().setConfig(new PermissionRequester.PermissionRequestConfig() {
            @Override
            public String[] getPermissions() {
                return new String[]{Manifest.permission.RECORD_AUDIO};
            }

            @Override
            public String getContent() {
                return getResources().getString(R.string.permissions_record_audio_desc);
            }

            @Override
            public String getToastText() {
                return getResources().getString(R.string.permissions_record_audio_fail);
            }

            @Override
            public String getQuitButtonText() {
                return getResources().getString(R.string.exit);
            }

            @Override
            public PermissionRequester.PermissionRequestListener getCallback() {
                return new PermissionRequester.PermissionRequestListener() {
                    @Override
                    public void onGranted() {
                        startListening();
                    }

                    @Override
                    public void onDenied() {
                        // On denial, a web page with instructions for granting the permission is
                        // opened instead of listening.
                        Bundle param = new Bundle();
                        param.putString("intent.extra.webview.title", "查看授权方法");
                        param.putString("intent.extra.webview.url", "http://www.story.example/auth/index.html");
                        param.putBoolean("intent.extra.webview.client.refresh", false);
                        StoryNavigator.getInstance().openWebView(getActivity(), param, new int[0]);
                    }
                };
            }

            @Override
            public String getRetryEventId() {
                return "voice_first_authorization_failed_click";
            }

            @Override
            public String getCancelEventId() {
                return "voice_second_authorization_failed_click_click";
            }
        });
        PermissionRequester.getInstance().request(getContext());
    }

    @Override
    public void onDown() {
        // Pressed look; onUp restores the normal background.
        speechButton.setBackgroundResource(R.mipmap.mtd_png_speech_btn_voice_hl);
    }

    private void startListening() {
        try {
            if (recognizer == null) {
                recognizer = SpeechRecognizer.createRecognizer(getContext(), null);
            }
            recognizer.setParameter("domain", "iat");
            recognizer.setParameter("language", "zh_cn");// 设置语言（中文、英文）
            recognizer.setParameter("accent", "mandarin");// 设置语言区域

            // This fragment is the RecognizerListener, so onResult, onError and the other
            // callbacks arrive here.
            recognizer.startListening(this);
            // The reset comes after the start call; if any step above throws, the catch skips both
            // the reset and the switch to state 2, and the panel stays as it was.
            recognizedText = "";
            updateUiState(2, recognizedText);
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    @Override
    public void onBeginOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onResult(RecognizerResult results, boolean lastResult) {
        // Results are dropped after the fragment is detached, because updateUiState touches its
        // views; null results are dropped as well.
        if (!isAdded() || results == null) {
            return;
        }
        String text = parseRecognizedText(results.getResultString());
        // Removes ASCII and full-width periods and commas, then the literal word null. For
        // example, "你好，小猪。" becomes "你好小猪".
        text = text.replace(".", "").replace("。", "").replace(",", "").replace("，", "");
        text = text.replace("null", "");
        if (!TextUtils.isEmpty(text)) {
            recognizedText += text;
        }
        // Only the final callback picks the state: empty text gives state 1, which resets after 2
        // s, and any text gives state 3, which submits after 1 s.
        if (lastResult) {
            if (TextUtils.isEmpty(recognizedText)) {
                updateUiState(1, "");
            } else {
                updateUiState(3, recognizedText);
            }
        }
    }

    @Override
    public void onVolumeChanged(int v, byte[] data) {
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

    }

    @Override
    public void onError(SpeechError speechError) {
        // Errors after detachment are ignored for the same reason as in onResult.
        if (!isAdded()) {
            return;
        }
        Timber.e("speechError code = %s, desc = %s", speechError.getErrorCode(), speechError.getErrorDescription());
        // 20001 to 20003 share the network branch with 10114, and each of them hides the panel.
        // The permission error also shows the denied dialog. Any unknown code goes to state 6,
        // which disables the button for 2 s.
        switch (speechError.getErrorCode()) {
            case 10114://网络错误
            case 20001:
            case 20002:
            case 20003:
                Toaster.showToast(searchActivity, R.string.network_error);
                updateUiState(5, "");
                break;
            case 10118://没有说话
                updateUiState(1, "");
                break;
            case 20006://无权限
                PermissionRequester.getInstance().showDeniedDialog(getActivity(), null, false);
                updateUiState(5, "");
                break;
            default:
                updateUiState(6, "");
        }
    }


    private void updateUiState(int state, String text) {
        this.state = state;
        switch (state) {
            case 1://录音结束,没结果
                loosenText.setVisibility(View.GONE);
                lottieView.setVisibility(View.INVISIBLE);
                noteText.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.mtd_png_speech_status_error);
                noteText.setText(R.string.speech_no_data_tip);
                // 2000 ms later, resetRunnable hides the panel and restores the normal button
                // background.
                handler.postDelayed(resetRunnable, 2000);
                break;
            case 2://开始录音
                // Clears any pending submit or reset from the previous attempt, so a delayed hide
                // or doSearch cannot fire during the new recording.
                handler.removeCallbacks(submitRunnable);
                handler.removeCallbacks(resetRunnable);
                loosenText.setVisibility(View.GONE);
                speechPanel.setVisibility(View.VISIBLE);
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(R.string.speech_upglide_cancel_tip);
                statusIcon.setVisibility(View.GONE);
                lottieView.setVisibility(View.VISIBLE);
                lottieView.playAnimation();
                break;
            case 3://录音结束有结果
                // Removing the pending submit before reposting means that when onUp and the final
                // onResult both reach state 3, only one search runs, 1 s after the later call. For
                // example, calls at 0 ms and 300 ms give one submit at 1300 ms.
                handler.removeCallbacks(submitRunnable);
                lottieView.setVisibility(View.INVISIBLE);
                loosenText.setVisibility(View.GONE);
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(text);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.mtd_png_speech_status_over);
                handler.postDelayed(submitRunnable, 1000);
                break;
            case 4://识别中
                lottieView.setVisibility(View.VISIBLE);
                loosenText.setVisibility(View.GONE);
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(R.string.speech_recognizing_tip);
                statusIcon.setVisibility(View.GONE);
                statusIcon.setImageResource(R.mipmap.mtd_png_speech_status_recognizing);
                break;
            case 5://录音取消
                speechPanel.setVisibility(View.GONE);
                break;
            case 6://识别出错
                loosenText.setVisibility(View.GONE);
                speechButton.setEnabled(false);
                speechButton.setBackgroundResource(R.mipmap.mtd_png_speech_btn_voice_nl);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.mtd_png_speech_status_error);
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(R.string.speech_under_maintenance_tip);
                lottieView.setVisibility(View.INVISIBLE);
                // This is posted on noteText rather than on the handler, so the removeCallbacks
                // calls in state 2 do not cancel it. After 2 s it hides the panel, shows the
                // keyboard and re-enables the button.
                noteText.postDelayed(() -> {
                    speechPanel.setVisibility(View.GONE);
                    searchActivity.showSearchKeyboard();
                    speechButton.setEnabled(true);
                }, 2000);
                break;
        }
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            speechPanel.setVisibility(View.GONE);
            speechButton.setBackgroundResource(R.mipmap.mtd_png_speech_btn_voice_nl);
        }
    };
    private Runnable submitRunnable = new Runnable() {
        @Override
        public void run() {
            speechPanel.setVisibility(View.GONE);
            // Searches the accumulated text with the value 1, then clears it so the next attempt
            // starts empty.
            searchActivity.doSearch(recognizedText, 1);
            recognizedText = "";
        }
    };

    /**
     * Joins the "w" value of the first "cw" entry of each element of the "ws" array. For example,
     * {"ws":[{"cw":[{"w":"小"}]},{"cw":[{"w":"猪"}]}]} gives "小猪".
     */
    private String parseRecognizedText(String text) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(text);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    @Override
    public void onUp(float offsetY) {
        speechButton.setBackgroundResource(R.mipmap.mtd_png_speech_btn_voice_nl);
        if (state == 1) {//识别结果为空不需要处理再按下，保证上次提示一直存在
            return;
        }
        if (recognizer != null && recognizer.isListening()) {
            // Listening is canceled when offsetY is at or below minus the button's measured
            // height. With a height of 120, offsetY -130 cancels, while -60 stops and waits for
            // recognition.
            if (offsetY <= -speechButton.getMeasuredHeight()) {
                recognizer.cancel();//取消
                // Text that was already received is still searched after a cancel, through state
                // 3.
                if (TextUtils.isEmpty(recognizedText)) {
                    updateUiState(5, "");
                } else {
                    updateUiState(3, recognizedText);
                }
                UMengEventUtils.onEvent("undo_fingers_and_cancel_click");
            } else {
                // State 4 shows the recognizing tip until onResult or onError moves it on.
                recognizer.stopListening();
                if (TextUtils.isEmpty(recognizedText)) {
                    updateUiState(4, "");//语音识别中
                } else {
                    updateUiState(3, recognizedText);
                }
            }

        } else if (recognizer == null) {
            updateUiState(5, "");
        }
    }

    @Override
    public void onMove(float offsetY) {
        if (recognizer != null && recognizer.isListening()) {
            // Both comparisons are strict, so at exactly minus the height neither branch changes
            // the UI, although onUp treats that value as a cancel.
            if (offsetY > -speechButton.getMeasuredHeight()) {
                noteText.setText(R.string.speech_upglide_cancel_tip);
                noteText.setVisibility(View.VISIBLE);
                loosenText.setVisibility(View.GONE);
                lottieView.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
            } else if (offsetY < -speechButton.getMeasuredHeight()) {
                // Beyond the threshold, the note and animation give way to loosenText and the
                // recording icon.
                noteText.setVisibility(View.GONE);
                loosenText.setVisibility(View.VISIBLE);
                lottieView.setVisibility(View.INVISIBLE);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.mipmap.mtd_png_speech_status_recoding);
            }
        } else if (recognizer == null) {
            updateUiState(5, "");
        }
    }

    /**
     * Nothing in this fragment calls this; its owner must. It releases and drops the handler,
     * stops and drops the animation, destroys the recognizer, and destroys the utility returned by
     * the static SpeechUtility.getUtility.
     */
    public void release() {
        if (handler != null) {
            handler.release();
            handler = null;
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
            lottieView = null;
        }
        if (recognizer != null) {
            recognizer.destroy();
        }
        if (SpeechUtility.getUtility() != null) {
            SpeechUtility.getUtility().destroy();
        }
    }

}
