/*
 * Shows a horizontally scrolling list of prevue items. Each item has a poster that plays a video
 * and a buy-ticket action that opens a centered popup with a QR code, price, status and
 * instructions. PrevueListController fetches the data and reports back through ListCallback, and
 * those callbacks post messages to mHandler, which hides the loading icon and then updates the
 * title and list or shows an error. Touch mode routes clicks per child view. Otherwise, item
 * clicks and D-pad up/down keys move the selection between the poster and the buy button of the
 * selected item. Statistics go through PrevueStatsReporter.
 */
package com.alvilin.prevue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.Logger;
import com.alvilin.common.widget.HScrollView;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.livevideo.R;
import com.alvilin.prevue.adapter.PrevueListAdapter;
import com.alvilin.prevue.controller.PrevueListController;
import com.alvilin.prevue.model.PrevueItem;
import com.alvilin.prevue.model.PrevueList;
import com.alvilin.prevue.widget.PrevueItemView;
import com.alvilin.prevue.widget.ProgramHScrollView;

import java.util.List;

public class PrevueListActivity extends AlvilinActivity implements
		OnItemClickListener, HScrollView.OnItemChildClickListener, PrevueListController.ListCallback {
	private static final String TAG = "PrevueListActivity";
	private static final String EMPTY_STRING = "";

	/**
	 * Message codes for mHandler; onNotifyData and onNotifyError map controller callback types 1,
	 * 2 and 3 onto them.
	 */
	private static final int MSG_UPDATE_PREVUE_LIST = 1;
	private static final int MSG_SHOW_NETWORK_ERROR = 2;
	private static final int MSG_SHOW_SERVER_ERROR  = 3;

    private View mPopupWindowDim;
	/**
	 * Captured once in onCreate from the list view. It decides which click path is wired and
	 * whether updatePrevueList forces the first item to be selected.
	 */
	private boolean mIsInTouchMode = false;
	private ProgramHScrollView mListView;
	private PrevueListAdapter mAdapter;
	private PrevueListController mController;

	private PrevueStatsReporter mStatistic;

	private ViewGroup mMainLayout;
	private TextView mActivityTitle;
	private TextView mActivitySubTitle;
	private TextView mErrorMessage;
	private LoadIcon mLoadIcon;
	private PopupWindow mBuyTicketWindow;
	private ImageFetcher mImageFetcher;

	private ImageView mTicketQRcode;
	private TextView mTicketTitle;
	private TextView mShowStatus;
	private TextView mTicketPrice;
	private TextView mTicketInstruction_1;
	private TextView mTicketInstruction_2;
	private ImageView mTicketPoster;

	/**
	 * Created without a Looper argument, so messages are handled on the thread that constructs the
	 * activity.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PREVUE_LIST:
				hideLoading();
				// The cast relies on onNotifyData being the only sender of this code, always with
				// a non-null PrevueList.
				PrevueList data = (PrevueList) msg.obj;
                if (data != null) {
                    updateActivityTitle(data.getTitle(), data.getSubTitle());
					updatePrevueList(data.getPrevues());
                }
				break;
			case MSG_SHOW_NETWORK_ERROR:
				hideLoading();
				showNetworkError();
				break;
			case MSG_SHOW_SERVER_ERROR:
				hideLoading();
				showServerError();
				break;
			default:
				super.handleMessage(msg);
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_prevue_list);
		
		mStatistic = new PrevueStatsReporter(this);
		mMainLayout = (ViewGroup) findViewById(R.id.main_view);
		mActivityTitle = (TextView) findViewById(R.id.activity_title);
		mActivitySubTitle = (TextView) findViewById(R.id.activity_subtitle);
		mErrorMessage = (TextView) findViewById(R.id.error_message);
		mLoadIcon = (LoadIcon) findViewById(R.id.loading);
        mPopupWindowDim = findViewById(R.id.popup_window_dim);
		mImageFetcher = ImageFetcher.getImageFetcher(this);


		mListView = (ProgramHScrollView) findViewById(R.id.list_view);

		mIsInTouchMode = mListView.isInTouchMode();
		if (mIsInTouchMode) {
			mListView.setItemChildClickListener(this);
		} else {
			mListView.setOnItemClickListener(this);
			// On key release only, moves selection between poster and buy button inside the
			// selected item; returning true consumes the event.
			mListView.setOnKeyListener(new android.view.View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					Log.i(TAG, "view : " + v);
					PrevueItemView itemView = (PrevueItemView) mListView.getSelectedView();
					if (mListView.hasFocus() && itemView != null && event.getAction() == KeyEvent.ACTION_UP){
						// Down moves from the poster to the buy button only when the button is
						// visible. Up moves back whenever the button is selected.
						if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
							itemView.isPosterSelected() && itemView.isBuyTicketVisible()) {
							itemView.setBuyButtonSelected(true);
							itemView.setPosterSelected(false);
							return true;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP &&
							itemView.isBuyTickedButtonSelected()) {
							itemView.setPosterSelected(true);
							itemView.setBuyButtonSelected(false);
							return true;
						}
					}
					return false;
				}
			});
		}
		mListView.setShadowView(R.id.poster);
		mListView.setDrawShadow(true);
		// The popup and its inner views are built before data is requested, so clearPrevTicket and
		// setTicketInfo always find their fields assigned.
		initBuyTicketWindow();
		mController = new PrevueListController(this);
		mController.setListener(this);
		// Results come back through onNotifyData or onNotifyError.
		mController.requestPrevues();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the controller turns later play calls into no-ops.
		if (mController != null) {
			mController.release();
			mController = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Shows the spinner only while no items are loaded, so returning to a filled list does not
		// show loading again.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			showLoading();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In non-touch mode, the selection state set by the key listener decides whether a click
		// plays the video or opens the ticket popup.
		PrevueItemView itemView = (PrevueItemView) view;
		if (itemView.isPosterSelected()) {
			play(position);
		} else {
			showBuyTicketWindow(position);
		}
	}

	@Override
	public int[] getChildsId() {
		return new int[] { R.id.poster, R.id.buy_ticket };
	}

	@Override
	public void onChildClick(View parent, View child, int position) {
		switch (child.getId()) {
		case R.id.poster:
			play(position);
			break;
		case R.id.buy_ticket:
			showBuyTicketWindow(position);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the popup from one item. The QR code and poster load only when their URLs are
	 * non-empty; otherwise the reset values from clearPrevTicket remain.
	 */
	private void setTicketInfo(PrevueItem item) {
		if (item == null) {
			return;
		}
		if (!TextUtils.isEmpty(item.getQrUrl())) {
			mImageFetcher.displayImageSimple(item.getQrUrl(), mTicketQRcode);
		}
		mTicketTitle.setText(item.getTitle());
		// Status 1 passes showInfo through getSpannedString for styling, and any other status
		// shows it as plain text.
		if (item.getShowStatus() == 1) {
			mShowStatus.setText(getSpannedString(item.getShowInfo()));
		} else {
			mShowStatus.setText(item.getShowInfo());
		}
		mTicketPrice.setText(item.getPrice());
		mTicketInstruction_1.setText(item.getQrTipUp());
		mTicketInstruction_2.setText(item.getQrTipDown());

		if (!TextUtils.isEmpty(item.getPoster())) {
			mImageFetcher.displayImage(item.getPoster(), mTicketPoster,
					R.drawable.program_loading_bg);
		}
	}
	
	/**
	 * Resets every popup field before new data arrives, so a missing URL or value never shows the
	 * previous item's content.
	 */
	private void clearPrevTicket() {
		mTicketQRcode.setImageResource(android.R.color.transparent);
		mTicketTitle.setText(EMPTY_STRING);
		mShowStatus.setText(EMPTY_STRING);
		mTicketPrice.setText(EMPTY_STRING);
		mTicketInstruction_1.setText(EMPTY_STRING);
		mTicketInstruction_2.setText(EMPTY_STRING);
		mTicketPoster.setImageResource(R.drawable.program_loading_bg);
	}

	// Enlarges and colors the second segment when the text splits at digit/non-digit boundaries.
	private CharSequence getSpannedString(String s) {
		CharSequence text = s;
		if (!TextUtils.isEmpty(text)) {
			// Zero-width lookarounds split at each change between digit and non-digit without
			// dropping characters, so segment lengths map directly to offsets. Example: "Only 12
			// left" splits into "Only ", "12" and " left", giving start 5 and end 7.
			final String ss = "(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)";
			String subStrings[] = s.split(ss);
			// Text with no digit/non-digit boundary yields a single segment and is returned
			// unstyled.
			if (subStrings.length >= 2) {
				int start = subStrings[0].length();
				int end = start + subStrings[1].length();
				SpannableString styledText = new SpannableString(text);
				// The 1.33 size span and the price color span both cover the range from start up
				// to, but not including, end.
				styledText.setSpan(new RelativeSizeSpan(1.33f), start, end,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				styledText.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.prevue_ticket_price)),
						start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				text = styledText;
			}

		}
		return text;
	}

	private void initBuyTicketWindow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.layout_buy_ticket, null);

		// Creates a focusable popup whose width and height come from dimension resources scaled by
		// ScaleUtil.
		mBuyTicketWindow = new PopupWindow(view,
				ScaleUtil.scale(getResources().getDimensionPixelSize(
						R.dimen.prevue_ticket_width)),
				ScaleUtil.scale(getResources().getDimensionPixelSize(
						R.dimen.prevue_ticket_height)), true);
        mBuyTicketWindow.setBackgroundDrawable(new BitmapDrawable());
		mTicketQRcode = (ImageView) view.findViewById(R.id.ticket_qrcode);
		mTicketTitle = (TextView) view.findViewById(R.id.ticket_title);
		mShowStatus = (TextView) view.findViewById(R.id.show_status);
		mTicketPrice = (TextView) view.findViewById(R.id.ticket_price);
		mTicketInstruction_1 = (TextView) view.findViewById(R.id.instruction_1);
		mTicketInstruction_2 = (TextView) view.findViewById(R.id.instruction_2);
		mTicketPoster = (ImageView) view.findViewById(R.id.ticket_poster);

		// Dismissing the popup hides the dim overlay that showBuyTicketWindow made visible.
		mBuyTicketWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (mPopupWindowDim != null) {
							mPopupWindowDim.setVisibility(View.GONE);
						}
					}
				});

		mBuyTicketWindow.setAnimationStyle(R.style.ticket_anim);
	}

	/**
	 * The steps run in order: clear the old content, fill from the controller's item, show the dim
	 * layer, then show the centered popup. The click is reported with that item, which
	 * setTicketInfo tolerates being null.
	 */
	private void showBuyTicketWindow(int index) {
		clearPrevTicket();
		PrevueItem item = mController.getPrevueAt(index);
		setTicketInfo(item);
        mPopupWindowDim.setVisibility(View.VISIBLE);
		mBuyTicketWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, 0);
		mStatistic.reportBuyTicketClick(mBackendService, item);
	}

	private void showNetworkError() {
		if (mErrorMessage != null) {
			mErrorMessage.setText(getString(R.string.prevue_network_error));
			mErrorMessage.setVisibility(View.VISIBLE);
		}
	}
	
	private void showServerError() {
		if (mErrorMessage != null) {
			mErrorMessage.setText(getString(R.string.prevue_server_error));
			mErrorMessage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty values leave the existing texts untouched, and the subtitle is wrapped in parentheses.
	 */
	private void updateActivityTitle(String title, String subTitle) {
		if (mActivityTitle != null && !TextUtils.isEmpty(title)) {
			mActivityTitle.setText(title);
		}
		if (mActivitySubTitle != null && !TextUtils.isEmpty(subTitle)) {
			mActivitySubTitle.setText("(" + subTitle + ")");
		}
	}

	/**
	 * Creates the adapter on the first data and replaces its items on every later update; a null
	 * list changes nothing.
	 */
	private void updatePrevueList(List<PrevueItem> list) {
		if (list != null) {
			if (mAdapter == null) {
				mAdapter = new PrevueListAdapter(this,
						ImageFetcher.getImageFetcher(this));
				mListView.setAdapter(mAdapter);
			}
			mAdapter.setPrevues(list);

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels;
			int shadowHeight = ScaleUtil.scale(getResources()
					.getDimensionPixelSize(R.dimen.prevue_poster_shadow_height));
			// Top padding centers a band of shadow height on screen. Example: a screen height of
			// 1080 and a scaled shadow height of 600 give a padding of (1080 - 600) / 2 = 240.
			mListView.setPadding(0, (screenHeight - shadowHeight) / 2, 0, 0);
			// In D-pad mode, selection is forced to the first item when the position is 0 or none
			// (-1), so an item holds selection once data arrives.
			if (!mIsInTouchMode && mListView.getSelectedItemPosition() <= 0) {
				mListView.setSelection(0);
			}
		}
	}
	
	private void showLoading() {
		mLoadIcon.show(EMPTY_STRING);
	}
	
	private void hideLoading() {
		mLoadIcon.hide();
	}
	
	private void play(int index) {
		if(mController != null){
			mController.openPrevueVideo(index);
		}
	}

	@Override
	public void onNotifyData(int type, Object obj) {
		Log.i(TAG, "onNotifyData, type: " + type);
		if (obj == null) {
			return;
		}
		switch (type) {
		case 1:
			Message msg = new Message();
			msg.what = MSG_UPDATE_PREVUE_LIST;
			msg.obj = obj;
			mHandler.sendMessage(msg);
			break;
		}
	}

	@Override
	public void onNotifyError(int type) {
		Logger.info(TAG, "onNotifyError, type = " + type);
		switch(type){
		case 2:
			mHandler.sendEmptyMessage(MSG_SHOW_NETWORK_ERROR);
			break;
		case 3:
			mHandler.sendEmptyMessage(MSG_SHOW_SERVER_ERROR);
			break;
		}
	}

	@Override
	protected void onBindBackendService() {
		if (mStatistic != null) {
			mStatistic.reportPrevueShow(mBackendService);
		}
	}

}
