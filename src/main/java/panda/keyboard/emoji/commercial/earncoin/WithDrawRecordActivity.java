/*
 * Shows the user's withdrawal records page by page, fetching page 1 on open or retry and the next
 * page when scrolling stops on the last row. page, hasMore and lastVisiblePosition are the shared
 * paging state: loadRecords advances page and clears hasMore before each next-page request, and
 * the callback sets hasMore again only when a page of 15 or more records came back. A refresh
 * replaces the adapter, while a next page appends to it.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.orion.adsdk.AdEnvironment;

import java.util.List;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.adapter.WithDrawRecordAdapter;
import panda.keyboard.emoji.commercial.earncoin.server.EarnServerClient;
import panda.keyboard.emoji.commercial.earncoin.server.LoadCallback;
import panda.keyboard.emoji.commercial.earncoin.server.WithDrawRecord;
import panda.keyboard.emoji.commercial.earncoin.widget.LoadingRetryView;

public class WithDrawRecordActivity extends Activity implements View.OnClickListener {
    private ImageView backButton;
    private ImageView closeButton;
    private RecyclerView recordList;
    private LoadingRetryView loadingRetryView;
    private ConstraintLayout contentLayout;
    WithDrawRecordAdapter recordAdapter;
    /**
     * Page number last requested; reset to 1 on refresh and raised by one for each next-page
     * request.
     */
    private int page;
    public static final int REFRESH = 1;
    public static final int LOADNEXT = 2;
    /**
     * True only after a page with at least 15 records arrived; it gates the scroll trigger for the
     * next page.
     */
    private boolean hasMore;
    /**
     * Updated from the layout manager on every scroll and read when scrolling stops.
     */
    private int lastVisiblePosition = 0;

    LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_record_layout);
        contentLayout = findViewById(R.id.withdraw_content);
        loadingRetryView = findViewById(R.id.loading_retry_container);
        recordList = findViewById(R.id.withdraw_record_list);
        backButton = findViewById(R.id.withdraw_back);
        backButton.setOnClickListener(this);
        closeButton = findViewById(R.id.withdraw_close);
        closeButton.setOnClickListener(this);
        recordList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        loadingRetryView.setOnRetryClickListener(this);
        // This manager replaces the one set two lines above; the scroll listener reads positions
        // through this field, so it must be the attached one.
        layoutManager = new LinearLayoutManager(this);
        recordList.setLayoutManager(layoutManager);
        recordList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                final int lastPosition = recordAdapter.getItemCount() - 1;
                // Example: with 15 rows lastPosition is 14; when scrolling stops with row 14
                // visible and hasMore true, page 2 is requested.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition == lastPosition
                        && hasMore) {
                    loadRecords(LOADNEXT);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
        loadRecords(REFRESH);
    }

    private void loadRecords(final int type) {
        String pageNum = "" ;
        if(type == REFRESH) {
            pageNum = "1";
            page = 1;
            // A refresh hides the content and shows the spinner until the answer arrives.
            loadingRetryView.showLoading();
            contentLayout.setVisibility(View.GONE);
        } else {
            // No further page is asked for until this one answers.
            hasMore = false;
            ++page;
            pageNum =  "" + page;
        }
        EarnServerClient.Instance().getWithdrawRecord(getApplicationContext(), pageNum, new LoadCallback<List<WithDrawRecord>>() {
                    @Override
                        public void onLoadSuccess(List<WithDrawRecord> result) {
                        loadingRetryView.dismiss();
                        contentLayout.setVisibility(View.VISIBLE);
                        if(type == REFRESH) {
                            recordAdapter = new WithDrawRecordAdapter(getApplicationContext(), result);
                            recordList.setAdapter(recordAdapter);
                            // A first page with fewer than 15 records stops further paging, and an
                            // empty or null one shows the retry view over the list.
                            if(result != null && result.size() >= 15) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }

                            if(result == null || result.isEmpty()) {
                                loadingRetryView.showRetry();
                            }
                        } else {
                            if(result != null && result.size() >= 15)
                                hasMore = true;
                            else
                                hasMore = false;
                            if(recordAdapter != null)
                               recordAdapter.addData(result);
                        }
                    }

                    @Override
                    public void onLoadError(int code) {
                        // A failed request stops paging until the next refresh; only a failed
                        // refresh shows retry, so a failed next page leaves the loaded rows in
                        // place and page already advanced.
                        hasMore = false;
                        if(type == REFRESH)
                            loadingRetryView.showRetry();
                    }
                });
    }

    public void onBack(){
        finish();
    }

    @Override
    public void onClick(View v) {
        // A click whose source is the loading/retry container restarts from page 1.
        if(v == loadingRetryView) {
            loadRecords(REFRESH);
        } else if(v == backButton) {
            onBack();
        } else if(v == closeButton) {
            openEarnCoinMain();
        }
    }

    private void openEarnCoinMain() {
        // Opens the main earn-coin screen through its static start helper, then reports a close
        // event.
        AdEarnCoinMainActivity.start(this, "0", "", -1);
        AdEnvironment.doOtherReport(this, 2,
                com.cmcm.orion.adsdk.OtherReport.Event.WithDrawRecordActivity_onClose.name(), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause reports kind 1, matching the kind 0 report and the named kind 2 event sent on
        // resume.
        AdEnvironment.doOtherReport(this, 1, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEnvironment.doOtherReport(this, 0, null, null);
        AdEnvironment.doOtherReport(this, 2,
                com.cmcm.orion.adsdk.OtherReport.Event.WithDrawRecordActivity_onCreate.name(), null);
    }

}
