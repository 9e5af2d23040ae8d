/*
 * Opens playback for a program id passed in the intent, first making sure the Program is in
 * ObjectCache. A cached program goes straight to VideoActivity's init. Otherwise an AsyncTask
 * fetches it by category id and program id, a loading indicator appears if the fetch takes longer
 * than 2000 ms, and a usable result is cached. The backend service is then asked to prepare it
 * before init continues. A result that is missing or has no episodes leaves a text notice instead.
 */
package com.alvilin.livevideo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.exception.ApiDataException;
import com.alvilin.common.api.impl.exception.ApiException;
import com.alvilin.common.api.impl.exception.ApiNetworkException;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.notify.PushMessageHandler;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.LoadingSpeed;
import com.alvilin.livevideo.ads.ObjectCache;

import java.io.IOException;

public class PlayLoadActivity extends VideoActivity {
    private ProgramFetchTask mFetchTask;
    private LoadingSpeed mVideoLoading;
    private long mStartTime = 0;
    /**
     * The minimum time in milliseconds after mStartTime before a fetched program is applied.
     * Earlier results are delayed through MSG_UPDATE_PROGRAM.
     */
    private static final int MIN_START_TIME = 100; 
    private static final int MSG_UPDATE_PROGRAM = 0x3001;
    private static final int MSG_SHOW_LOADING = 0x3002;
    private static final int DELAY_SHOW_LOADING = 2000; //ms
    
    private static final String TAG = "PlayLoadActivity";
    
    private TextView mEmptyResult;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
	protected void init() {
        // The load-done flag is reset before deciding whether playback can start from the cache or
        // must wait for a fetch.
        mIsLoadDone = false;
        mVideoLoading = (LoadingSpeed) findViewById(R.id.layout_status);
        mVideoLoading.setCalculateMode(false);
        mVideoLoading.hide();
        mEmptyResult = (TextView)findViewById(R.id.empty_result);
	    String programId = getIntent().getStringExtra("intent.extra.PROGRAM_ID");
	    
        ObjectCache cache = ObjectCache.getInstance();
        Program program = (Program) cache.get(programId);
        
        // A launch from a "guess like" push message re-enables those pushes in PushMessageHandler.
        if (getIntent().getBooleanExtra("intent.extra.triggered_by_push_msg_guess_like", false)) {
            PushMessageHandler.setGuessLikeAllowed();
        }
        
	    if (program == null) {
	        loadProgram(programId);
	    } else {
	        super.init();
	    }
	}
	
	private void loadProgram(String programId ) {
	    Log.i(TAG, "loadProgram--------");
        executeFetchTask(programId);
	}
	
    /**
     * Runs on the thread that created the activity. It shows the delayed loading indicator and
     * applies fetch results that were postponed by the minimum-time rule.
     */
    private final Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_LOADING:
                mVideoLoading.show(false, -1, -1, true, 5000);
                break;
            case MSG_UPDATE_PROGRAM:
	            Program program = (Program) msg.obj;
	            updateProgramInfomation(program);
	            break;
            default:
                break;
            }
        }
    };
    
	private void showNotice(final String text) {
	    mEmptyResult.setVisibility(View.VISIBLE);
	    mEmptyResult.setText(text);
	}
	
	private void updateProgramInfomation(Program result) {
        Log.i(TAG, "updateProgramInfomation -------");
        if (isFinishing()) {
            return;
        }
        if (result != null) {
            // A program counts as playable only with a non-empty episode list. It is then cached
            // under its id before super.init runs, and a null list or zero episodes shows the
            // disabled notice instead.
            if (result.episodes != null && result.episodes.size() != 0) {
                Log.i(TAG, "result.providers ok");
                mMainView.showSourceLayout();
                ObjectCache.getInstance().put(result.id, result);
                
                // Any exception from the backend preparation calls is caught, so playback setup
                // still proceeds to super.init.
                try {
                    mBackendService.prepareProgram(result.id);
                    mBackendService.prefetchProgramData(result.id);
                } catch (Exception e) {
                }
                
                PlayLoadActivity.super.init();
            } else {
                Log.i(TAG, "result.providers is null");
                
                showNotice(getString(R.string.program_disabled));
            }
        } else {
            Log.i(TAG, "result is null ---failed----");
            showNotice(getString(R.string.loading_program_failed));
        }
	}
    
    protected Program getProgram(String categoryId, String programId) throws ApiException, ApiDataException, ApiNetworkException, IOException {
        Program program = VideoHttpApi.getInstance().getProgramInfo(categoryId, programId);
        // When the server returns categoryId 0, the requested category is filled in. For example,
        // a request with "12" sets categoryId to 12.
        if(program != null && program.categoryId == 0) {
            program.categoryId = Integer.valueOf(categoryId);
        }
		return program;
	}
    
    private class ProgramFetchTask extends AsyncTask<String, Void, Program> {

        private Exception error = null;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            
            mMainView.hideSourceLayout();
                
            // The loading indicator is only scheduled here. onPostExecute removes the message, so
            // a fetch that finishes within 2000 ms, such as one taking 800 ms, never shows it.
            mMainHandler.sendEmptyMessageDelayed(MSG_SHOW_LOADING, DELAY_SHOW_LOADING);
        }

        @Override
        protected final Program doInBackground(String... params) {
            return fetchProgram(params);
        }

        @Override
        protected final void onPostExecute(Program result) {
            super.onPostExecute(result);
            mMainHandler.removeMessages(MSG_SHOW_LOADING);
            mVideoLoading.hide(true, true);
            // With 40 ms elapsed, the update is posted after 60 ms; with 100 ms or more elapsed,
            // it is applied immediately.
            long delay = SystemUtil.getCurrentTime() - mStartTime;
            if(delay >= MIN_START_TIME) {
                updateProgramInfomation(result);
            } else {
                Message msg = mMainHandler.obtainMessage(MSG_UPDATE_PROGRAM, result);
	            mMainHandler.sendMessageDelayed(msg, MIN_START_TIME - delay);
	            Log.v(TAG, "send MSG_UPDATE_PROGRAM_FETCH_RESULT message after " + (MIN_START_TIME - delay) + " ms");
        	}
        }

        /**
         * params[0] is the category id and params[1] the program id. Any exception is kept in
         * error and yields null, which updateProgramInfomation reports as a loading failure.
         */
        private Program fetchProgram(String... params) {
            Program program = null;

            try {
                Logger.verboseIfLauncherDebug(TAG, "CategoryId = " + params[0] + ", Params Id = " + params[1]);
                program = getProgram(params[0], params[1]);

            } catch (Exception e) {
                error = e;
                e.printStackTrace();
            }
            
            return program;
        }
    }
    
    private void executeFetchTask(String programId) {
        Logger.verboseIfLauncherDebug(TAG, "executeFetchTask()");

        // A fetch still in progress is cancelled first. If cancel fails and the task is not marked
        // cancelled, no new fetch is started.
        if (mFetchTask != null && mFetchTask.getStatus() != AsyncTask.Status.FINISHED) {
            Logger.verboseIfLauncherDebug(TAG, "Query already running attempting to cancel: " + mFetchTask);
            boolean stopped = mFetchTask.cancel(true);

            if (!stopped && !mFetchTask.isCancelled()) {
                Logger.verboseIfLauncherDebug(TAG, "Unable to cancel task? Notifying the user.");
                return;
            }
        }

        int categoryId = getIntent().getIntExtra("intent.extra.CATEGORY_ID", 0);

        // A missing category id, read as 0, closes the activity because the program cannot be
        // requested without it.
        if (categoryId == 0) {
            finish();
        } else {
            mFetchTask = (ProgramFetchTask) new ProgramFetchTask().execute(String.valueOf(categoryId), programId);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoLoading.exit();
    }
}
