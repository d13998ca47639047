/*
 * Shows a pull-to-refresh list of attractive marks in one of two modes, chosen by the "screen_id"
 * bundle value: the marks on one book and chip, or the user's new marks since the last stored mark
 * ID. onResume fetches the list on a worker thread behind a progress dialog. On the UI thread it
 * then stores the list in mItems and builds the adapter and a fresh pager. Pulling down or up asks
 * that pager to re-fetch through mProcessListener, which calls the same getSutekiList and rebuilds
 * the adapter. Taps on rows and thumbnails send a Bundle to the callback given in the constructor,
 * and onDestroy stores the newest mark ID seen.
 */
package com.minenia.voisnapcamera_android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minenia.voisnapcamera_android.R;
import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.model.AttractiveCollection;
import com.minenia.voisnapcamera_android.model.AttractiveMark;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;
import com.minenia.voisnapcamera_android.util.PageCollectionKeeper2;
import com.minenia.voisnapcamera_android.util.ThumbnailDownloder;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.vellato.android.extension.StringEx;
import jp.co.vellato.android.uiframework.widget.AsyncImageView;
import jp.co.vellato.android.uiframework.widget.TextOnImageView;

public class FragmentListviewAttractive extends FragmentBase {

    // レイアウト
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Inner ListView of mPullToRefreshListView; scroll position, adapter and item clicks are all
     * set on it.
     */
    private ListView mListView;
    /**
     * Found in setWidget and filled in setNavigationbar, so setWidget must run first.
     */
    private LinearLayout mNavigationbar;

    /**
     * Compared by identity in onClickButtonListener to recognise the back tap.
     */
    private TextOnImageView mBtnBack;

    // 一覧に取得する件数
    private int mGetSize;


    // 取得した最新のステキIDと、対象のブックID・チップID
    private int mSutekiId;
    /**
     * Read from the constructor bundle; getInt gives 0 when the key is absent.
     */
    private int mBookId;
    private int mChipId;

    // ListViewに表示のスクロール位置
    private int mFirstVisiblePosition;

    // 現在の画面
    private int mPageStatus;

    // スクロールの１回に読み込む数
    private static final int GET_SIZE_UNIT = 10;

    private VoisnapSettingManager mSettingManager;

    private SocialSutekiListAdapter mAdapter;

    /**
     * Pager whose previousCollection and nextCollection calls come back through mProcessListener.
     */
    private PageCollectionKeeper2<AttractiveMark> mPager;

    /**
     * Rows currently shown; it is replaced, not appended to, on every fetch, and the item click
     * listener indexes it with position minus one.
     */
    private AttractiveCollection mItems;

    // 前後ページ読込リスナー
    private PageCollectionKeeper2.ProcessListener<AttractiveMark> mProcessListener = new PageCollectionKeeper2.ProcessListener<AttractiveMark>() {

        @Override
        public void onPrepare() {
        }

        @Override
        public ArrayList<AttractiveMark> getCollection(int unitSize) {
            // unitSize is ignored; the amount fetched comes from mGetSize, which the pull
            // listeners set before calling the pager.
            VoisnapApplication.log(getClass().getSimpleName() + " getCollection()");
            return (ArrayList<AttractiveMark>) getSutekiList();
        }

        @Override
        public void onPostExecute(ArrayList<AttractiveMark> sutekis) {
            VoisnapApplication.log(getClass().getSimpleName() + " onPostExecute()");

            // The fragment may have been detached while the pull ran; then nothing is shown.
            if (getActivity() == null) {
                return;
            }

            // A new collection is built from the result, so rows from before the pull are dropped;
            // an empty result gives an empty list.
            mItems = new AttractiveCollection();

            for (AttractiveMark suteki : sutekis) {
                mItems.add(suteki);
            }

            mAdapter = new SocialSutekiListAdapter(getActivity(), R.layout.row004_011, mItems);

            ListView listView = mPullToRefreshListView.getRefreshableView();

            listView.setAdapter(mAdapter);

            // Ends the pull indicator; the list is not refreshable again until this runs.
            mPullToRefreshListView.onRefreshComplete();

            // 0 after a pull down, or the old first visible row plus one after a pull up, so the
            // user keeps their place in the longer list.
            mListView.setSelection(mFirstVisiblePosition);
        }
    };

    // 戻るボタンクリックリスナー
    private View.OnClickListener onClickButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mBtnBack) {
                getActivity().onBackPressed();
            }
        }
    };

    // リストビューのクリックリスナー
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Bundle data = new Bundle();
            // getMineniaId() is compared with equals below, so a null ID from the stored auth info
            // would throw on any tap in screen 7.
            final String myMineniaId = mSettingManager.getAuthInfo().getMineniaId();
            // Position i is one ahead of the mItems index, so position 0 is treated as a row
            // before the first item.
            data.putString("minenia_id", mItems.get(i - 1).getMineniaID());
            // Screen 11 has no break after the own-ID check, so taps on other users fall through
            // into the screen 4 case and also carry chip_id; on any other screen a tap does
            // nothing.
            switch (mPageStatus) {
            case VoisnapApplication.SCREEN011_SUTEKI_VIEW:
                // LinerIDに従って次のページへ
                if (myMineniaId.equals(mItems.get(i - 1).getMineniaID())) {
                    // 自ID
                    fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, data);
                    break;
                }
                // 他IDは共通のSNSフラグメントへ
            case VoisnapApplication.SCREEN004_SUTEKI_NOTICE:
                // 共通のSNSフラグメント
                data.putInt("chip_id", mItems.get(i - 1).getChipId());
                fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN013_USERS_PAGE, data);
                break;
            default:
                break;
            }

        }
    };

    /**
     * Set once in the constructor; every screen change here goes through its transitNextFragment.
     */
    private FragmentListviewAttractiveCallback fragmentCallback;

    private class SocialSutekiListAdapter extends ArrayAdapter<AttractiveMark> {

        /**
         * Shadows the fragment's mItems and keeps the collection given at construction, the same
         * list the ArrayAdapter is backed by.
         */
        private AttractiveCollection mItems;
        private LayoutInflater inflater;
        private int mRowlayoutId;

        public SocialSutekiListAdapter(Context context, int resourceId, AttractiveCollection items) {
            super(context, resourceId, items);
            this.mItems = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mRowlayoutId = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 表示する行のデータ
            final AttractiveMark suteki = this.mItems.get(position);

            // View holder: the child views are looked up once per inflated row and kept in the
            // row's tag, so recycled rows skip findViewById.
            ViewHolder h;

            if (convertView == null) {
                convertView = inflater.inflate(mRowlayoutId, null);

                h = new ViewHolder();

                h.imageProfile = (AsyncImageView) convertView.findViewById(R.id.rowList_imageProfile);
                h.imageThumbnail = (AsyncImageView) convertView.findViewById(R.id.rowList_imageVoiceImage);
                h.layoutThumbnail = convertView.findViewById(R.id.rowList_layoutVoiceImage);
                h.textDate = (TextView) convertView.findViewById(R.id.rowlist_textDate);
                h.textName = (TextView) convertView.findViewById(R.id.rowList_textName);

                convertView.setTag(h);

                // Visibility is set only when a row is inflated; this is enough because
                // mPageStatus is assigned only in the constructor and never changes.
                switch (mPageStatus) {
                case VoisnapApplication.SCREEN004_SUTEKI_NOTICE:
                    h.layoutThumbnail.setVisibility(View.VISIBLE);
                    break;
                case VoisnapApplication.SCREEN011_SUTEKI_VIEW:
                    h.layoutThumbnail.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            h.textDate.setText(suteki.getRegistDate());

            // タイトル（名前）
            h.textName.setText(StringEx.isBlank(suteki.getName()) ? "Unknown" : suteki.getName());

            // Any load still running on this recycled view is stopped before the row's own image
            // is chosen.
            h.imageProfile.StopLoading();

            // プロフィール画像
            String url = suteki.getProfileThumbnail();

            // Rows with a null or empty profile URL show no image, as a newly inflated row does.
            if (url != null && !(url.equals(""))) {
                // The tag holds the URL last requested for this view, set in getThumbnailImage;
                // for example, a recycled row whose tag already equals the new URL keeps its
                // bitmap and starts no download.
                if (h.imageProfile.getTag() == null) {
                    getThumbnailImage(url, h.imageProfile, suteki.getMineniaID());
                    VoisnapApplication.log("tagなし");
                } else {
                    String tag = (String) h.imageProfile.getTag();
                    if (tag.equals(url)) {
                        VoisnapApplication.log("タグが同一");
                    } else {
                        VoisnapApplication.log("タグが異なる");
                        getThumbnailImage(url, h.imageProfile, suteki.getMineniaID());
                    }
                }
            } else {
                // The tag is cleared too, so a download still running for the old URL is not shown.
                h.imageProfile.setTag(null);
                h.imageProfile.setImageBitmap(null);
            }

            // Chip thumbnails are loaded only on screen 4, the only screen where their layout is
            // visible.
            if (mPageStatus == VoisnapApplication.SCREEN004_SUTEKI_NOTICE) {
                // サムネイル
                h.imageThumbnail.StopLoading();

                url = suteki.getChipThumnail();

                if (url != null && !(url.equals(""))) {
                    if (h.imageThumbnail.getTag() == null) {
                        getThumbnailImage(url, h.imageThumbnail, "");
                    } else {
                        String tag = (String) h.imageThumbnail.getTag();
                        if (tag.equals(url)) {
                        } else {
                            getThumbnailImage(url, h.imageThumbnail, "");
                        }
                    }
                }

            }

            // Copied to a final local so the click listener below can use it.
            final ViewHolder holder = h;

            // The listener is set again on each bind, so a recycled row opens the chip of the row
            // it now shows, not the row it first showed.
            holder.layoutThumbnail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (v == holder.layoutThumbnail) {

                        Bundle extras = new Bundle();
                        extras.putInt("chip_id", suteki.getChipId());

                        fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN016_MY_SNAP, extras);
                    }
                }
            });

            return convertView;
        }

        // 画像をキャッシュから取得、なければ非同期で読み込む
        private void getThumbnailImage(String url, AsyncImageView asyncImageView, String uniqueKey) {

            // Tagging with the URL before the lookup is what getView compares against on the next
            // bind.
            asyncImageView.setTag(url);

            // The cache key is uniqueKey followed by the URL path with slashes turned into dots,
            // e.g. "abc" plus /img/p/1.jpg gives "abc.img.p.1.jpg"; profile images use the Minenia
            // ID as uniqueKey and chip thumbnails use "".
            String key = uniqueKey + Uri.parse(url).getPath().replaceAll("/", ".");

            // On a cache hit the bitmap is set at once and the loading indicator stopped;
            // otherwise a download is started for this view.
            if (VoisnapApplication.gImageCache.hasImage(key)) {
                asyncImageView.setImageBitmap(VoisnapApplication.gImageCache.getImage(key));
                asyncImageView.StopLoading();
            } else {
                ThumbnailDownloder thumbnailDownloader = new ThumbnailDownloder(asyncImageView,
                        VoisnapApplication.gImageCache,
                        url,
                        uniqueKey);

                thumbnailDownloader.execute();

            }
        }

    }

    private class ViewHolder {
        TextView textDate;
        TextView textName;

        AsyncImageView imageProfile;
        AsyncImageView imageThumbnail;

        View layoutThumbnail;
    }

    /**
     * The bundle must carry "screen_id"; "book_id" and "chip_id" are used only on screen 11.
     * gCurrentScreen is set to screen 11 whatever screen_id holds.
     */
    public FragmentListviewAttractive(Bundle data, FragmentListviewAttractiveCallback callback) {

        fragmentCallback = callback;

        mPageStatus = data.getInt("screen_id");
        mSettingManager = VoisnapApplication.getSettingManager();
        mGetSize = GET_SIZE_UNIT;
        mBookId = data.getInt("book_id");
        mChipId = data.getInt("chip_id");

        VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN011_SUTEKI_VIEW;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both steps look views up through the activity, so they run here, once the activity's
        // layout exists.
        setWidget();
        setNavigationbar();

        // The fallback bitmap is stored in a static field of ThumbnailDownloder, so every download
        // in the app shares it.
        ThumbnailDownloder.errBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume fetches again, using the current mGetSize; after pull ups that is more than
        // one unit.
        getSutekis(mBookId, mChipId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mSutekiId stays 0 unless a screen 4 fetch returned rows, and then the stored ID is left
        // as it was.
        if (mSutekiId != 0) {
            mSettingManager.setLatestSutekiId(mSutekiId);
        }
    }

    public interface FragmentListviewAttractiveCallback {

        public void onButtonClick(String tag);

        public void transitNextFragment(int nextState, Bundle data);
    }

    private void setNavigationbar() {
        mNavigationbar.setBackgroundResource(R.drawable.navi_bg);

        ArrayList<View> children = new ArrayList<View>();
        // Title balloon text depends on the screen; for other screen values it stays empty.
        TextOnImageView title = new TextOnImageView(getActivity(), R.drawable.navi_baloon, 0, 0);
        title.setTextSize(12, Typeface.SANS_SERIF, Typeface.BOLD);

        switch (mPageStatus) {
        case VoisnapApplication.SCREEN011_SUTEKI_VIEW:
            title.setText(R.string.screen011);
            break;
        case VoisnapApplication.SCREEN004_SUTEKI_NOTICE:
            title.setText(R.string.screen004);
            break;
        default:
            break;
        }

        mBtnBack = new TextOnImageView(getActivity(),
                R.drawable.navi_general_normal,
                R.drawable.navi_general_pressed,
                0);
        mBtnBack.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
        mBtnBack.setText(R.string.s0705_back);
        mBtnBack.setTextColorResource(R.color.voisnap_navi_btn_text);
        mBtnBack.setOnClickListener(onClickButtonListener);

        children.add(mBtnBack);
        children.add(title);
        // Empty view on the right balances the back button so the title sits in the middle.
        children.add(new View(getActivity()));

        // Back button, title and spacer get widths in the ratio 1:3:1.
        int[] weights = new int[] { 1, 3, 1 };
        setViews(mNavigationbar, children, weights, true);
    }

    // ステキ一覧取得
    private List<AttractiveMark> getSutekiList() {
        // Returned as it is, empty, when the screen is neither 11 nor 4 or when the request fails.
        List<AttractiveMark> newSutekiList = new ArrayList<AttractiveMark>(0);

        VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity().getApplicationContext());
        AuthInfo info = mSettingManager.getAuthInfo();

        try {

            // Both requests pass 1 and mGetSize, and onPostExecute replaces the whole list, so a
            // pull re-fetches from the start with a larger size rather than loading only the next
            // rows.
            switch (mPageStatus) {
            case VoisnapApplication.SCREEN011_SUTEKI_VIEW:
                newSutekiList = api.getAttractiveCollection(info, mBookId, mChipId, 1, mGetSize);
                break;
            case VoisnapApplication.SCREEN004_SUTEKI_NOTICE:
                // 前回保存した最新のステキIDを取得
                int latestNo = mSettingManager.getLatestSutekiId();
                // 新着ステキを取得
                newSutekiList = api.getAttractiveAtAll(info, 1, mGetSize, latestNo);
                // 取得できたら先頭のステキIDを保持
                if (newSutekiList.size() != 0) {
                    // The first returned row is kept as the newest mark; onDestroy saves it so the
                    // next screen 4 visit asks only for marks after it.
                    mSutekiId = newSutekiList.get(0).getAttractiveId();
                    VoisnapApplication.gLatestSutekiId = mSutekiId;
                }
                break;
            default:
                break;
            }

        } catch (VoisnapAPIException e) {
            VoisnapApplication.log(e.getMessage(), e);
            mGuiHelper.raiseToast(getString(R.string.s0516_get_data_error));
        } catch (IOException e) {
            VoisnapApplication.log(e.getMessage(), e);
        }

        return newSutekiList;
    }

    // ステキ一覧を別スレッドで取得して表示
    private void getSutekis(int bookId, int chipId) {

        // Shown on the UI thread before the worker starts and dismissed by the worker once the
        // result has been posted.
        final Dialog dialog = mGuiHelper.createCustomProgressDialog();
        dialog.show();

        Thread th = new Thread(new Runnable() {
            public void run() {

                // This runs on a worker thread: getSutekiList does network I/O, and mItems is
                // replaced on the UI thread just before updateListView reads it, so taps until then
                // still read the list that is shown.
                final AttractiveCollection items = new AttractiveCollection(getSutekiList());

                // アダプタを生成
                // The fragment may have been detached while the fetch ran; then nothing is shown.
                if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        mItems = items;
                        updateListView();
                    }
                });
                dialog.dismiss();
            }

        });

        th.start();
    }

    // レイアウトの諸々を設定
    private void setWidget() {

        // Views come from the activity, not from this fragment's view, so this layout must already
        // be attached.
        mPullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.view_list_ListView);
        // BOTH enables pull down (reset to one unit) and pull up (one more unit).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mPullToRefreshListView.getRefreshableView();

        // 引っ張り更新リスナーをセット
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                VoisnapApplication.log(getClass().getSimpleName() + " onPullDownToRefresh()");
                // Pull down goes back to the first 10 rows and, via mFirstVisiblePosition 0, to
                // the top.
                mGetSize = GET_SIZE_UNIT;

                if (mPager != null) {
                    mPager.previousCollection(mGetSize);
                    mFirstVisiblePosition = 0;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                VoisnapApplication.log(getClass().getSimpleName() + " onPullUpToRefresh()");

                // Grows by 10 on each pull up: 10, then 20, then 30 rows requested.
                mGetSize += GET_SIZE_UNIT;

                if (mPager != null) {
                    // スクロールすると＋10
                    mPager.nextCollection(mGetSize);
                    // スクロール位置
                    mFirstVisiblePosition = mListView.getFirstVisiblePosition() + 1;
                }
            }
        });

        TextView captionLeft = (TextView) getActivity().findViewById(R.id.bar_caption_left);
        TextView captionRight = (TextView) getActivity().findViewById(R.id.bar_caption_right);

        View panelComment = getActivity().findViewById(R.id.panel_comment);

        mNavigationbar = (LinearLayout) getActivity().findViewById(R.id.navigationBar);

        // Both screens hide the comment panel; only screen 4 shows the right caption.
        switch (mPageStatus) {
        case VoisnapApplication.SCREEN011_SUTEKI_VIEW:
            captionLeft.setText(getString(R.string.s0201_caption_suteki_marked));
            captionRight.setVisibility(View.GONE);
            panelComment.setVisibility(View.GONE);
            break;
        case VoisnapApplication.SCREEN004_SUTEKI_NOTICE:
            captionLeft.setText(getString(R.string.s0201_caption_suteki_marked));
            captionRight.setVisibility(View.VISIBLE);
            panelComment.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Skipped when the fragment is detached, since the adapter needs the activity as context.
     */
    private void updateListView() {
        if (getActivity() != null) {
            mAdapter = new SocialSutekiListAdapter(getActivity(), R.layout.row004_011, mItems);
            // A new pager is created on every fetch, so the pull listeners only page once a first
            // load has finished.
            mPager = new PageCollectionKeeper2<AttractiveMark>(mProcessListener);
            mListView.setAdapter(mAdapter);
            mListView.invalidate();
            // Click handling is attached only after the first load, so taps on the list before
            // then do nothing.
            mListView.setOnItemClickListener(mItemClickListener);
        }
    }
}
