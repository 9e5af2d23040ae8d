/*
 * Shows a list of small subjects with lazily loaded details. A HandlerThread runs WorkHandler,
 * which calls VideoHttpApi and posts results to mHandler on the main thread, where SubjectAdapter
 * is updated. The first load fetches the list plus details for at most two entries. Each selection
 * then queues detail loads for the selected row and up to three after it, carrying the adapter
 * position in arg1. Both handlers switch on the same message codes, and onDestroy stops the worker
 * thread and clears pending main-thread messages.
 */
package com.alvilin.livevideo;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramDetail;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.livevideo.adapter.SubjectAdapter;
import com.alvilin.livevideo.widget.SmallSubjectListView;

public class SmallSubjectActivity extends AlvilinActivity implements AdapterView.OnItemSelectedListener {

    /**
     * 预加载条数
     */
    private static final int PRELOAD_ITEM_COUNT = 4;

    /**
     * ListView
     */
    private SmallSubjectListView mListView;

    /**
     * 视图适配器
     */
    private SubjectAdapter mAdapter;

    /**
     * 进度视图
     */
    private LoadIcon mLoadingView;

    /**
     * 所有消息
     */
    private final int MSG_LOAD_DATA = 1;
    /**
     * The following codes are 2, 3, 4 and 5, each derived from MSG_LOAD_DATA.
     */
    private final int MSG_LOAD_DATA_SUCCESS = MSG_LOAD_DATA + 1;
    private final int MSG_LOAD_DATA_FAIL = MSG_LOAD_DATA + 2;
    private final int MSG_LOAD_DATA_DETAIL = MSG_LOAD_DATA + 3;
    private final int MSG_LOAD_DATA_DETAIL_SUCCESS = MSG_LOAD_DATA + 4;

    /**
     * Row last highlighted under key navigation; it is dimmed to 0.6 when another row is selected.
     */
    private View mSelectedView;

    /**
     * 数据线程，用于获取数据
     */
    private HandlerThread mWorkThread;

    /**
     * 工作handler
     */
    private WorkHandler mWorkHandler;

    /**
     * 事件分发handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA_SUCCESS:
                    if (msg.obj != null) {
                        @SuppressWarnings("unchecked")
                        EpisodeList<ProgramDetail> groups = (EpisodeList<ProgramDetail>) msg.obj;
                        mLoadingView.hide();
                        mAdapter.setData(groups);
                    }
                    break;
                case MSG_LOAD_DATA_DETAIL_SUCCESS:
                    if (msg.obj != null) {
                        ProgramDetail detail = (ProgramDetail) msg.obj;
                        mAdapter.updateItem(detail, msg.arg1);
                    }
                    break;
                case MSG_LOAD_DATA_FAIL:
                    notifyLoadFailed();
                    break;
            }
        }
    };

    public SmallSubjectActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_small_subject);
        mListView = (SmallSubjectListView) findViewById(R.id.listview_group);
        mLoadingView = (LoadIcon) findViewById(R.id.loading_view);
        mLoadingView.show(getResources().getString(R.string.program_list_load_prompt));

        // 初始化Adapter
        mAdapter = new SubjectAdapter(this);
        // The adapter starts with an empty list so the list view has data before the first load
        // arrives.
        mAdapter.setData(new EpisodeList<ProgramDetail>());
        mListView.setAdapter(mAdapter);
        // The adapter receives the list's scroll-state changes.
        mListView.setOnScrollStateChangedListener(mAdapter);
        mListView.setOnItemSelectedListener(this);
        // 初始化工作线程
        mWorkThread = new HandlerThread("SmallSubjectDataThread");
        // The thread must be started before getLooper, which waits until the looper exists. The
        // load is queued only after the listeners are set.
        mWorkThread.start();
        mWorkHandler = new WorkHandler(mWorkThread.getLooper());

        mWorkHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    /**
     * ProgramDetail的一些预加载数据
     */
    private void preloadItemData(int posListView) {
        // Covers positions from posListView up to min(posListView + 4, count). For example,
        // position 8 with 10 items covers 8 and 9. Only entries with no episodes or not yet loaded
        // are queued, with the name as obj and the position as arg1.
        int start = posListView;
        int endCount = start + PRELOAD_ITEM_COUNT;
        int end = mAdapter.getCount() > endCount ? endCount : mAdapter.getCount();
        ProgramDetail detail;
        for (int i = start; i < end; i++) {
            detail = (ProgramDetail) mAdapter.getItem(i);
            if (detail != null && (detail.episodes == null || detail.loaded == false)) {
                Message msg = mWorkHandler.obtainMessage(MSG_LOAD_DATA_DETAIL, detail.name);
                msg.arg1 = i;
                mWorkHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 处理网络请求：group
     */
    private class WorkHandler extends Handler {

        /**
         * Messages sent to this handler run on the worker thread's looper, not the main thread.
         */
        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            Exception exception = null;
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    try {
                        VideoHttpApi api = VideoHttpApi.getInstance();
                        EpisodeList<ProgramDetail> groups = api.getSmallSubjects();

                        // At most the first two entries get details now; a list of one entry gets
                        // one. An entry is replaced, and marked loaded, only when the detail call
                        // returns non-null.
                        int groupCount = 2;
                        groupCount = groups.size() > groupCount ? groupCount : groups.size();
                        // 只预加载2个列表的详细数据
                        for (int i = 0; i < groupCount; i++) {
                            ProgramDetail detail = groups.get(i);
                            if (detail.episodes == null || detail.loaded == false) {
                                detail = api.getSmallSubjectDetail(detail.name);
                                if (detail != null) {
                                    detail.loaded = true;
                                    groups.set(i, detail);
                                }
                            }
                        }

                        // Only a non-empty list is reported as success. An empty list, a null list
                        // (which throws at size() above) and any API exception all fall through to
                        // MSG_LOAD_DATA_FAIL.
                        if (groups != null && groups.size() > 0) {
                            Message msgClean = new Message();
                            msgClean.what = MSG_LOAD_DATA_SUCCESS;
                            msgClean.obj = groups;
                            mHandler.sendMessage(msgClean);
                            // Returning here skips the failure message below.
                            return;
                        }
                    } catch (Exception e) {
                        exception = e;
                    }

                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);
                    break;
                case MSG_LOAD_DATA_DETAIL:
                    // A null detail or an exception sends nothing, so the row keeps whatever data
                    // it had.
                    if (msg.obj != null) {
                        try {
                            ProgramDetail detail;
                            detail = VideoHttpApi.getInstance().getSmallSubjectDetail(
                                    (String) msg.obj);
                            if (detail != null) {
                                Message msgDetail = new Message();
                                msgDetail.what = MSG_LOAD_DATA_DETAIL_SUCCESS;
                                msgDetail.obj = detail;
                                msgDetail.arg1 = msg.arg1;
                                mHandler.sendMessage(msgDetail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void notifyLoadFailed() {
        if (mLoadingView != null) {
            String msg = getResources().getString(R.string.server_error);
            mLoadingView.show(msg);
        }
    }

    @Override
    protected void onDestroy() {
        // Quitting the worker looper discards queued detail requests. Clearing mHandler stops
        // results that are already posted from touching views after destroy.
        mWorkThread.quit();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // setAlpha needs API 11, and highlighting is applied only outside touch mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !parent.isInTouchMode()) {
            if (mSelectedView != null) {
                mSelectedView.setAlpha(0.6f);
            }
            view.setAlpha(1.0f);
            mSelectedView = view;
        }
        mAdapter.setSelectedPosition(position);
        // Every selection, touch or key, triggers preloading from the selected position.
        preloadItemData(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The list view sees each key before the default activity handling.
        mListView.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key releases are forwarded the same way.
        mListView.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

}
