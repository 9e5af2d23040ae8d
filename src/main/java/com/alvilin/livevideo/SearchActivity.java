/*
 * Runs a keyword search screen for programs. Characters from the on-screen keyboard or from key
 * events build up in mInputText, and each change starts both a paged search and a separate query
 * for the result count. SearchTask fetches a page using the parameters in mHolder.query and
 * appends it to the grid. SearchCountTask stores the total in mTotalSearchResultCount, which
 * onItemSelected compares with the grid size to decide when to stop paging. mAllowRequest gates
 * paging: searchNextPage clears it and a delivered page sets it again. The last keyword is saved
 * per page value in the default shared preferences on stop and restored on create.
 */
package com.alvilin.livevideo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.VideoHttpApi;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.widget.LoadIcon;
import com.alvilin.common.widget.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.DataStatistics;
import com.alvilin.livevideo.ads.PageRequest;
import com.alvilin.livevideo.widget.InputKeyBoard;
import com.alvilin.livevideo.widget.ProgramListAdapter;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends AlvilinActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = "SearchActivity";
    private static final boolean DEBUG = false;
    /**
     * Input stops growing once it reaches this length, but the check runs before appending, so a
     * key text longer than one character can still take it slightly past the limit.
     */
    private static final int MAX_SEARCH_LENGTH = 500;
    /**
     * Prefix put before the tail of a keyword that is too wide for the search box.
     */
    private static final String SEARCH_PREFIX_DOT = "...";
    private static final int FIRST_PAGE = 1;
    /**
     * Key in the query extras that carries a non-empty keyword.
     */
    private static final String PARAMETER_PINYIN = "pinyin";
    /**
     * A next page is requested when the selected position is fewer than this many items from the
     * end. For example, with 40 items, position 31 triggers it (40 - 31 = 9) and position 30 does
     * not.
     */
    private static final int SEARCH_NEXT_PAGE_INDEX = 10;
    /**
     * Page size sent with each query, and also the smallest grid count at which either paging path
     * will request more.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Holds the page value from the intent, which is fixed for the activity, and the current
     * query, whose offset advances by one for each page.
     */
    private HolderState mHolder = new HolderState();
    private ProgramAdapter mProgramAdapter;
    private GridView mProgramList;
    private LoadIcon mProgressBar2;
    private TextView mEmptyResult;
    private TextView mSearchContent;
    private TextView mSearchFor;
    private TextView mSearchResult;
    private TextView mSearchKey;
    private InputKeyBoard mInputKeyBoard;
    private TextView mSearchInstruction;

    /**
     * Keyword the latest search was started for. SearchTask compares its own keyword against it to
     * drop stale results.
     */
    private String mKeyWord = "";
    /**
     * Raw text built from keyboard input. onTextChange searches only when new text differs from
     * it.
     */
    private String mInputText = "";
    private ImageFetcher mImageFetcher;

    private SearchTask mSearchTask;
    private SearchCountTask mSearchCountTask;

    /**
     * 判断是否应该继续发送请求
     */
    private Boolean mAllowRequest = true;

    /**
     * 当前关键字的搜索结果总数
     */
    private int mTotalSearchResultCount = -1;

    /**
     * Order matters here. initView creates mSearchKey and the adapter, which initPageParams uses
     * to restore the keyword and build the query, and both tasks read that query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_search);

        initView();
        initPageParams();
        executeSearchTask();
        executeCountTask();
    }

    /**
     * page is read once from the intent; query is replaced by preSearchTask for every new keyword.
     */
    private static class HolderState {
        int page;
        PageRequest query = new PageRequest.Builder().build();
    }

    /**
     * Differs from its parent only in the item layout used for result cells.
     */
    private static class ProgramAdapter extends ProgramListAdapter {
        public ProgramAdapter(Context context, ImageFetcher imgFetcher) {
            super(context, imgFetcher);
        }

        @Override
        protected final int getItemLayout() {
            return R.layout.search_program_item;
        }
    }

    /**
     * The resource spacings are passed through ScaleUtil for this screen before being applied to
     * the grid.
     */
    private void initProgramList() {
        mProgramList = (GridView) findViewById(R.id.program_list);
        int vspacingID = R.dimen.search_program_list_spacing;
        int vspacing = getResources().getDimensionPixelSize(vspacingID);
        mProgramList.setVerticalSpacing(ScaleUtil.scaleHeight(vspacing));

        int hspacingID = R.dimen.search_program_list_spacing_horizontal;
        int hspacing = getResources().getDimensionPixelSize(hspacingID);
        mProgramList.setHorizontalSpacing(ScaleUtil.scaleWidth(hspacing));

        mProgramAdapter = new ProgramAdapter(this, mImageFetcher);
        mProgramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Program program = (Program) parent.getItemAtPosition(position);
                if (program != null) {
                    Log.d(TAG, "onItemClick:" + program.id);

                    Bundle extra = new Bundle();
                    // The same session id goes both into the detail screen's extras and into the
                    // statistics event sent below.
                    String sessionId = program.id + SystemUtil.getCurrentTime();
                    extra.putInt("intent.extra.CATEGORY_ID", program.categoryId);
                    extra.putString("intent.extra.PROGRAM_ID", program.id);
                    extra.putString("intent.extra.PROGRAM_POSTER", program.getPosterUrl());
                    extra.putString("intent.extra.PROGRAM_TITLE", program.title);
                    extra.putString("intent.extra.IMAGE_FETCHER_TYPE", "");
                    extra.putString("keywords", mKeyWord);
                    extra.putString("session_id", sessionId);
                    extra.putString("session_type", "search");

                    // Pinyin extras are added only when the program has them, so the detail screen
                    // may receive neither.
                    if (program.mPinyinQuanpin != null) {
                        extra.putString("quanpin",
                                program.mPinyinQuanpin.toString());
                    }

                    if (program.mPinyinJianpin != null) {
                        extra.putString("jianpin",
                                program.mPinyinJianpin.toString());
                    }
                    SystemUtil.startDetailActivityWithExtras(SearchActivity.this, program.categoryId,
                            program.id, program.getPosterUrl(), program.title, extra);
                    sendSearchEvent(program, sessionId);
                }
            }
        });
        // Scrolling handles paging in touch mode, and selection handles paging under key
        // navigation.
        mProgramList.setOnScrollListener(this);
        mProgramList.setOnItemSelectedListener(this);
        mProgramList.setAdapter(mProgramAdapter);
    }

    /**
     * 发送搜索信息
     * 
     * @param program
     *            要发送的节目对象
     * @param sessionId
     *            用户会话ID
     */
    private void sendSearchEvent(Program program, String sessionId) {
        try {
            // The event is skipped when there is no backend service, no program or an empty
            // session id. Any exception while building or sending it is printed and swallowed, so
            // opening the detail screen is unaffected.
            if (mBackendService != null && program != null && !StringUtil.isEmpty(sessionId)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("session_id", sessionId);
                map.put("session_type", "search");
                map.put("if_play", 0);
                map.put("device_id", AccountApi.getUuid(this));
                map.put("keywords", mKeyWord);
                map.put("program_id", program.id);
                map.put("program_title", program.title);
                map.put("category", program.categoryId);
                map.put("time_stamp", SystemUtil.getCurrentTime());
                if (program.mPinyinJianpin != null) {
                    map.put("jianpin", program.mPinyinJianpin.toString());
                }
                if (program.mPinyinQuanpin != null) {
                    map.put("quanpin", program.mPinyinQuanpin.toString());
                }
                mBackendService.sendStatistic(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mProgressBar2 = (LoadIcon) findViewById(R.id.ap_progress_bar);
        mEmptyResult = (TextView) findViewById(R.id.empty_result);
        mSearchResult = (TextView) findViewById(R.id.search_result);
        mSearchFor = (TextView) findViewById(R.id.search_for);
        mSearchContent = (TextView) findViewById(R.id.search_result_content);
        mInputKeyBoard = (InputKeyBoard) findViewById(R.id.input_keyboard);
        mSearchInstruction = (TextView) findViewById(R.id.search_instruction);
        int lineSpacing = getResources().getDimensionPixelSize(
                R.dimen.search_instruction_lineSpacingExtra);
        mSearchInstruction.setLineSpacing(ScaleUtil.scaleHeight(lineSpacing), 1.0f);
        mImageFetcher = ImageFetcher.getImageFetcher(this);

        // The page value comes from the EXTRA_UID intent extra, defaulting to 0. It keys the saved
        // keyword and is passed to both search APIs.
        mHolder.page = getIntent().getIntExtra(Intent.EXTRA_UID, 0);

        initCategoryMenu();
        initProgramList();
    }

    private void initCategoryMenu() {
        mSearchKey = (TextView) findViewById(R.id.search_key);
        // Key views of the on-screen keyboard report clicks to onClick.
        mInputKeyBoard.setClicklistenerForKeybordView(this);
    }

    /**
     * Restores the keyword saved under "search_key_" plus the page, so page 3 reads
     * "search_key_3". A saved empty string sets both fields but leaves the search box text as it
     * is.
     */
    private void initPageParams() {
        int page = mHolder.page;
        String key = "search_key_" + page;
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        String lastKey = preference.getString(key, null);
        if (lastKey != null) {
            mKeyWord = lastKey;
            mInputText = lastKey;
            if (lastKey.length() > 0) {
                mSearchKey.setText(lastKey);
            }
        }
        preSearchTask(mKeyWord);
    }

    /**
     * Clears the grid and builds a fresh query with offset -1 and a reset page index. The first
     * fetch sends -1, and each searchNextPage adds one. A null or empty keyword sends no pinyin
     * extras.
     */
    public void preSearchTask(String keyword) {
        mProgramAdapter.clear();

        if (keyword == null || keyword.length() <= 0) {
            mHolder.query = new PageRequest.Builder().withStep(mHolder.page).withOffset(-1)
                    .resetPageIndex().withPageSize(PAGE_SIZE).build();
        } else {
            Map<String, Object> extras = new HashMap<String, Object>();
            extras.put(PARAMETER_PINYIN, keyword);
            mHolder.query = new PageRequest.Builder().withStep(mHolder.page).withOffset(-1)
                    .resetPageIndex().withPageSize(PAGE_SIZE).withExtras(extras).build();
        }

        // 重置搜索结果总数
        mTotalSearchResultCount = -1;
    }

    /**
     * 执行搜索操作
     */
    private void executeSearchTask() {
        // A pending or running task is cancelled with interruption, and a cancelled AsyncTask
        // never reaches onPostExecute, so its page is not appended. A new task starts only when
        // cancel succeeds or the task was already cancelled. cancel returns false for a task that
        // has already completed, so no new task starts in that case.
        if (mSearchTask == null || mSearchTask.getStatus() == AsyncTask.Status.FINISHED) {
            mSearchTask = (SearchTask) new SearchTask(mKeyWord).execute();
        } else {
            if (mSearchTask.cancel(true) || mSearchTask.isCancelled()) {
                mSearchTask = (SearchTask) new SearchTask(mKeyWord).execute();
            }
        }
    }

    /**
     * 执行搜索条数操作
     */
    private void executeCountTask() {
        // Same replace-or-start rule as executeSearchTask, applied to the count query.
        if (mSearchCountTask == null || mSearchCountTask.getStatus() == AsyncTask.Status.FINISHED) {
            mSearchCountTask = (SearchCountTask) new SearchCountTask(mKeyWord).execute();
        } else {
            if (mSearchCountTask.cancel(true) || mSearchCountTask.isCancelled()) {
                mSearchCountTask = (SearchCountTask) new SearchCountTask(mKeyWord).execute();
            }
        }
    }

    /**
     * 查询结果总数的类
     */
    private class SearchCountTask extends AsyncTask<Void, Void, Integer> {
        /**
         * The keyword is captured at creation so the reported total is labelled with the keyword
         * it was fetched for.
         */
        private final String keyword;

        private Exception error = null;

        public SearchCountTask(String keyword) {
            this.keyword = keyword;
        }

        /**
         * Returns null when the API throws. mHolder.page is read here on the background thread.
         */
        private Integer fetchCount() {
            VideoHttpApi api = VideoHttpApi.getInstance();
            Integer totalCount = null;
            try {
                totalCount = api.countSearch(mHolder.page, keyword).count;
            } catch (Exception e) {
                error = e;
                error.printStackTrace();
            }
            return totalCount;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return fetchCount();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A failed count (null) is shown and stored as 0.
            if (result != null) {
                updateSearchTotal(keyword, result.intValue());
            } else {
                updateSearchTotal(keyword, 0);
            }
        }
    }

    /**
     * Fetches one page for the current query on a background thread. On the UI thread it then
     * either shows an empty-result message or appends the page.
     */
    private class SearchTask extends AsyncTask<Void, Void, EpisodeList<Program>> {
        private final String keyword;
        private Exception error = null;

        public SearchTask(String keyword) {
            this.keyword = keyword;
        }

        private EpisodeList<Program> fetchResults() {
            VideoHttpApi api = VideoHttpApi.getInstance();

            EpisodeList<Program> results = null;
            try {
                // Query fields are read from mHolder when the task runs, not when it is created,
                // so a query replaced in the meantime is the one sent.
                results = api.searchPrograms(mHolder.page, mHolder.query.getPageIndex(),
                        mHolder.query.getOffset(), mHolder.query.getStep(), mHolder.query.getExtras());

            } catch (Exception e) {
                error = e;
                error.printStackTrace();
            }
            return results;
        }

        @Override
        protected EpisodeList<Program> doInBackground(Void... params) {
            return fetchResults();
        }

        @Override
        protected void onPostExecute(EpisodeList<Program> results) {
            super.onPostExecute(results);

            // Results for a keyword other than the current mKeyWord are ignored entirely,
            // including the progress icon and labels.
            if (keyword != null && keyword.equals(mKeyWord)) {
                mProgressBar2.hide();
                // The empty message appears only when both the grid and this page are empty. No
                // network shows conn_failed; a null result while connected, meaning the API threw,
                // shows server_error; otherwise not_content_accord is shown.
                if (mProgramList.getCount() == 0 && (results == null || results.size() == 0)) {
                    Log.v(TAG, "search keyword '" + keyword + "': no");
                    mEmptyResult.setVisibility(View.VISIBLE);

                    Resources res = getContext().getResources();
                    String msg = res.getString(R.string.not_content_accord);
                    if (!SystemUtil.isNetworkConnected(getContext())) {
                        msg = res.getString(R.string.conn_failed);
                    } else if (results == null) {
                        msg = res.getString(R.string.server_error);
                    }
                    mEmptyResult.setText(msg);
                    updateSearchTotal(keyword, 0);
                } else {
                    // Also runs for a null or empty page when the grid already has items, which
                    // re-enables paging.
                    putSearchResultInAdapter(results, keyword);
                    if (results != null && results.size() > 0) {
                        Log.v(TAG, "search keyword '" + keyword + "': " + results.get(0).id);
                    }
                }
                // The trimmed keyword is passed to showSearchKeyWord; the count of 0 is not used
                // by that method.
                String filtWords = trimToFitSearchBox(keyword);
                showSearchKeyWord(filtWords, 0);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress prompt appears only for an empty grid, so loading a later page does not
            // cover the items already shown.
            if (mProgramList.getCount() == 0) {
                String prompt = getString(R.string.search_load_prompt);
                mProgressBar2.show(prompt);
            }
            mEmptyResult.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An empty or null keyword hides both labels instead of showing an empty search term.
     */
    private void showSearchKeyWord(String keyword, int count) {
        if (keyword != null && keyword.length() > 0) {
            mSearchContent.setText(keyword);
            mSearchFor.setVisibility(View.VISIBLE);
            mSearchContent.setVisibility(View.VISIBLE);
        } else {
            mSearchFor.setVisibility(View.GONE);
            mSearchContent.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the total that onItemSelected uses as the paging limit. An empty keyword shows
     * default text; any other keyword shows the formatted count.
     */
    private void updateSearchTotal(String keyword, int count) {
        mTotalSearchResultCount = count;
        if ("".equals(keyword)) {
            String searchInfo = getString(R.string.search_default_info);
            mSearchResult.setText(searchInfo);
        } else {
            String searchInfo = getString(R.string.search_info, count);
            mSearchResult.setText(searchInfo);
        }
    }

    /**
     * Drops leading characters until the remaining tail plus "..." is narrower than mSearchKey.
     * For example, with a width of 100, a keyword measuring 130 and dots measuring 12, characters
     * are removed until the tail measures under 88. If no tail fits, the last character is
     * returned without dots. Before layout the width is 0, so any non-empty keyword ends that way.
     */
    private String trimToFitSearchBox(String originKeyword) {
        if (originKeyword == null || originKeyword.length() == 0) {
            return originKeyword;
        }

        String filtKeyword = originKeyword;
        TextPaint tp = mSearchKey.getPaint();
        float totalWidth = Layout.getDesiredWidth(filtKeyword, tp);
        float width = mSearchKey.getWidth();
        float dotWidth = Layout.getDesiredWidth(SEARCH_PREFIX_DOT, tp);

        if (totalWidth <= width) {
            return originKeyword;
        }

        for (int c = 1; c < originKeyword.length(); c++) {
            filtKeyword = originKeyword.substring(c, originKeyword.length());
            totalWidth = Layout.getDesiredWidth(filtKeyword, tp);
            if (totalWidth + dotWidth < width) {
                filtKeyword = SEARCH_PREFIX_DOT + filtKeyword;
                return filtKeyword;
            }
        }

        return filtKeyword;
    }

    private void putSearchResultInAdapter(EpisodeList<Program> results, String keyword) {
        // Setting the flag back to true lets the next scroll or selection request another page.
        mProgramAdapter.appendData(results);
        // 表明搜索结果返回
        mAllowRequest = true;
    }

    protected Context getContext() {
        return SearchActivity.this;
    }

    /**
     * del removes the last character and clear empties the input. Any other TextView appends its
     * text only when getText returns a String, so styled text is ignored. Every change goes
     * through onTextChange.
     */
    public void onClick(View view) {
        String inputKey = mInputText;
        int id = view.getId();
        if (id == R.id.del) {
            if (inputKey.length() > 0) {
                inputKey = inputKey.subSequence(0, inputKey.length() - 1).toString();
                onTextChange(inputKey);
            }
        } else if (id == R.id.clear) {
            inputKey = "";
            onTextChange(inputKey);
        } else if (view instanceof TextView) {
            CharSequence result = ((TextView) view).getText();
            if (result instanceof String) {
                if (inputKey.length() < MAX_SEARCH_LENGTH) {
                    inputKey = inputKey + ((String) result);
                    onTextChange(inputKey);
                }
            }
        }
    }

    private void onTextChange(String text) {
        // Identical text starts no search, for example pressing clear when the input is already
        // empty.
        if (!(mInputText.equals(text))) {
            mInputText = text;
            searchKey(mInputText);
        }
    }

    private void searchKey(String keyword) {
        // mKeyWord is set before preSearchTask and the tasks run, so new tasks capture it and
        // results from older tasks fail the keyword check.
        mKeyWord = keyword;
        if ("".equals(mKeyWord)) {
            mSearchKey.setText(getString(R.string.search_summer));
        } else {
            String filtKeyword = trimToFitSearchBox(mKeyWord);
            mSearchKey.setText(filtKeyword);
        }
        preSearchTask(mKeyWord);
        executeSearchTask();
        executeCountTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DataStatistics.onEventEnd(this, "event_search");
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataStatistics.onEventBegin(this, "event_search");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The keyword is saved on each stop so that the next onCreate with the same page value
        // restores it.
        saveSearchKey();
    }

    private void saveSearchKey() {
        int page = getIntent().getIntExtra(Intent.EXTRA_UID, 0);
        String keyWord = mKeyWord;
        // The page is read again from the intent. A keyword equal to the placeholder text is not
        // saved, while an empty keyword is saved as "" and restored as empty.
        if (!keyWord.equals(getString(R.string.search_summer))) {
            String key = "search_key_" + page;
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
            pre.edit().putString(key, keyWord).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String inputKey = mInputText;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (inputKey.length() > 0) {
                    inputKey = inputKey.subSequence(0, inputKey.length() - 1).toString();

                    onTextChange(inputKey);
                }
                mInputKeyBoard.onKeyPressed(keyCode);
                break;

            default:
                String text = mInputKeyBoard.getStringByKeyCode(keyCode);
                if (!(StringUtil.isEmpty(text))) {
                    if (inputKey.length() < MAX_SEARCH_LENGTH) {
                        inputKey = inputKey + text;
                        onTextChange(inputKey);
                    }
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Paging under key navigation. Once the grid holds at least the known total, the flag is
        // cleared and stays cleared until some later search delivers results.
        synchronized (mAllowRequest) {
            int count = parent.getCount();

            // 判断前面有没有超过了总数
            if (mTotalSearchResultCount != -1 && count >= mTotalSearchResultCount) {
                mAllowRequest = false;
            }

            // A grid smaller than one page never pages, which covers a short first result.
            if (mAllowRequest && count >= PAGE_SIZE) {
                if (count - position < SEARCH_NEXT_PAGE_INDEX) {// 当达到了需要请求下一页的步骤
                    searchNextPage();
                }
            }
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Only touch mode pages here; key navigation is handled by onItemSelected.
        if (!view.isInTouchMode()) {
            return;
        }
        // 判断是否滚动到底部,同时要保证总数不少于一页的数量
        if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount >= PAGE_SIZE) {
            Log.d(TAG, "========================00" + firstVisibleItem + ":"
                    + visibleItemCount + ":" + totalItemCount);
            if (mAllowRequest) {
                searchNextPage();
            }
        }
    }

    /**
     * 自动执行下一页搜索
     */
    private void searchNextPage() {
        // 请求下一页信息
        mAllowRequest = false;
        // The flag is cleared before the request so repeated scroll or selection callbacks do not
        // ask for the same page twice. The offset bump on the shared query is what SearchTask
        // reads.
        mHolder.query.setOffset(mHolder.query.getOffset() + 1);
        executeSearchTask();
    }
}
