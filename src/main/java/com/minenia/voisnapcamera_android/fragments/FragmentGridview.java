/*
 * Shows a four-column grid of voice-image thumbnails for one of three screens, chosen by the
 * "screen_id" argument: a category list with five tabs, another user's page with that user's
 * profile in the toolbar, and the user's own page with posted, locally saved and favorite tabs.
 * onViewCreated finds the shared bars, onActivityCreated fills them and wires the grid, and
 * onResume starts a load for the current screen. Each load runs on a worker thread, replaces the
 * shared mVoiceImageSet, then on the UI thread builds a fresh ImageAdapter and
 * PageCollectionKeeper2. Pull gestures change mGetSize and reload through that pager's listener.
 * Long presses on the own page offer delete actions, and each successful delete reloads the grid.
 */
package com.minenia.voisnapcamera_android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.minenia.voisnapcamera_android.R;
import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.localstorage.VoisImageAPILocalStorage;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.model.VoiceImage;
import com.minenia.voisnapcamera_android.model.VoiceImageCollection;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;
import com.minenia.voisnapcamera_android.util.PageCollectionKeeper2;
import com.minenia.voisnapcamera_android.util.ThumbnailDownloder;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.vellato.android.extension.StringEx;
import jp.co.vellato.android.extension.net.HttpConnectionEx;
import jp.co.vellato.android.extension.net.HttpDefaultConnection;
import jp.co.vellato.android.uiframework.widget.AsyncImageView;
import jp.co.vellato.android.uiframework.widget.SegmentationSwitch;
import jp.co.vellato.android.uiframework.widget.TextOnImageView;

import lanvatix.products.quickaction.lib.ActionItem;
import lanvatix.products.quickaction.lib.QuickAction;

public class FragmentGridview extends FragmentBase
{
    /**
     * Implemented by the host, which performs every screen change this fragment requests, passing
     * a screen id and an argument bundle.
     */
    public interface FragmentGridviewCallback {
        public void onButtonClick(String notification);
        public void transitNextFragment(int nextid, Bundle args);
    }

    /**
     * Step by which the requested item count grows on each pull-up, and the count a fresh tab or a
     * pull-down starts from.
     */
    private static final int GET_SIZE_UNIT = 20;
	
    private FragmentGridviewCallback fragmentCallback;
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    
    /**
     * Number of items asked for, always counted from position 1, so a larger value reloads the
     * whole longer list: 20, then 40, then 60 after two pull-ups.
     */
    private int mGetSize=GET_SIZE_UNIT;
    private View mDummyView;

    private LinearLayout mTabLayout;
    private LinearLayout mNavigationbar;
    private LinearLayout mToolbar;

    private VoisnapSettingManager mSettingManager;

    /**
     * Book shown by the category list; it changes together with mSelectedTag009 when a tab is
     * tapped.
     */
    private int mSelectBookId				= VoisnapAPI.BOOK_HAPPY;
    private int mOrder						= VoisnapAPI.SORTBY_NEWEST;
    /**
     * Screen id from the arguments; nearly every switch in the class branches on it, and it never
     * changes after construction.
     */
    private int mPageStatus;
    /**
     * Items currently in the grid; worker threads replace it, and the click listeners index it by
     * grid position, so it has to match the adapter last set.
     */
    private VoiceImageCollection mVoiceImageSet = new VoiceImageCollection(1);
    /**
     * The five category tabs, indexed by mSelectedTag009; they are filled only when the category
     * list screen builds its tab bar.
     */
    private ImageView[] mBtnTag				= new ImageView[5];

    /**
     * Recreated after every full load; the pull handlers skip paging while it is still null.
     */
    private PageCollectionKeeper2<VoiceImage> mPager;
    private String mChipMineniaId;
    private int mBookId;

    /**
     * Index 0 to 4 into mBtnTag of the selected category tab.
     */
    private int mSelectedTag009 = 0;
    private int mSelectedTag015 = VoisnapApplication.TAG_POSTED;
    /**
     * Kept so that rebuilding the navigation bar restores the sort switch to the side last chosen.
     */
    private boolean isLeftSegment = true;

    /**
     * Grid position restored after a paged reload: 0 after pull-down, one row of four below the
     * first visible cell after pull-up.
     */
    private int mFirstVisiblePosition;

    private View mBtnSetting;
    private View mBtnView;
    private View mBtnStartRec;
    private View mBtnMyPage;
    private TextOnImageView mBtnBack;
    private ImageView mImageProfile;
    private TextView mTextUsername;
    private TextView mTextMessage;
    /**
     * Written by the profile worker thread and read on the UI thread by updateUserProfilevalue; it
     * is null if the last request threw an API error.
     */
    private UserProfile mUserProfile;
    private SegmentationSwitch mSegSwitch;

    //My page用
    private View mBtnPosted;
    private View mBtnLocalSaved;
    private View mBtnFavorite;

    /**
     * Posted to the UI thread when a profile request ends; it does nothing once the fragment has
     * detached.
     */
    private Runnable updateUserProfilevalue = new Runnable()
    {
        @Override
        public void run()
        {
            if (getActivity() != null)
            {
                if (mUserProfile == null)
                {
                    VoisnapApplication.log(getClass().getSimpleName() + " updateUserProfilevalue()");
                    mGuiHelper.raiseToast(getString(R.string.s0516_get_data_error));
                }
                else
                {
                    String url = mUserProfile.getPorilePicturePath();
                    if (url != null)
                    {
                        // Cache key is the user id followed by the URL path with slashes turned
                        // into dots, so id "u1" with path "/p/a.png" gives "u1.p.a.png".
                        String key = mUserProfile.getMineniaId() + Uri.parse(url).getPath().replaceAll("/", ".");
                        if (VoisnapApplication.gImageCache.hasImage(key))
                        {
                            mImageProfile.setImageBitmap(VoisnapApplication.gImageCache.getImage(key));
                        }
                        else
                        {
                            // On a cache miss the picture is downloaded on a separate thread, and
                            // the name and message below are set without waiting for it.
                            getUserProfileImage();
                        }
                    }
                    mTextUsername.setText(mUserProfile.getNickName());
                    mTextMessage.setText(mUserProfile.getMessage());
                }
            }
        }
    };

    /**
     * Callbacks for the pager used by pull-to-refresh: getCollection loads items off the UI
     * thread, and onPostExecute swaps them into the grid.
     */
    private PageCollectionKeeper2.ProcessListener<VoiceImage> mProcessListener = new PageCollectionKeeper2.ProcessListener<VoiceImage>()
    {
	
	@Override
	public void onPrepare() {
	}

	@Override
	public ArrayList<VoiceImage> getCollection(int getSize) 
	{	    
	    VoisnapApplication.log(getClass().getSimpleName() + " getCollection()");
	    try{
		// Each branch reloads from position 1, with mGetSize already set by the pull handler, so a
		// paged load returns the whole enlarged list rather than one extra page.
		switch (mPageStatus)
		{
		case VoisnapApplication.SCREEN009_SNAP_LIST:
		    return loadImages(mSelectBookId, 1, false);
		case VoisnapApplication.SCREEN013_USERS_PAGE:
		    return loadImages(mBookId, 1, true);
		case VoisnapApplication.SCREEN015_MY_PAGE:
		    int bookId = 0;
		    if(mSelectedTag015 == VoisnapApplication.TAG_POSTED){
			// Posted tab reads the user's linked book from the stored auth info.
			bookId = mSettingManager.getAuthInfo().getBookId()[AuthInfo.VOISNAP_LINK_BOOK];
		    }else if(mSelectedTag015 == VoisnapApplication.TAG_LOCALSAVED){
			// Local storage tab: bookId is still 0 here, matching updateMyChips.
			return loadImagesFromLocalStorage(bookId, 1);
		    }else{
			// Any other tag value is treated as the favorites tab and reads the favorites book.
			bookId = mSettingManager.getAuthInfo().getBookId()[AuthInfo.VOISNAP_FAVOR_BOOK];
		    }
		    return loadImages(bookId, 1, false);
		}
	    }catch(VoisnapAPIException e){
		e.printStackTrace();
		mGuiHelper.raiseToast(getString(R.string.s0516_get_data_error));
	    }catch(IOException e){
		e.printStackTrace();
		mGuiHelper.raiseToast(getString(R.string.s0516_get_data_error));
	    }
	    
	    // Reached when the load throws, or when mPageStatus is not 5, 9 or 11; the listener then
	    // receives an empty list, as a failed full reload shows.
	    return new ArrayList<VoiceImage>();
	}

	@Override 
	public void onPostExecute(ArrayList<VoiceImage> items) {
	    VoisnapApplication.log(getClass().getSimpleName() + " onPostExecute()");
	    // The fragment may have been detached while the pull ran; then nothing is shown.
	    if (getActivity() == null)
		return;
	
	    // Replaces the shared collection before building the adapter, so the click listeners see
	    // the same items the grid shows.
	    mVoiceImageSet = new VoiceImageCollection(items);

	    ImageAdapter adapter = new ImageAdapter( getActivity(), mVoiceImageSet );
	    GridView actualListView = mPullRefreshGridView.getRefreshableView();
	    
	    actualListView.setAdapter(adapter);
	    mPullRefreshGridView.onRefreshComplete();
	    // Scrolls back to the position saved by the pull handler, so the user does not jump to the
	    // top after the reload.
	    mGridView.setSelection(mFirstVisiblePosition);
	}
	
    };

    /**
     * Left segment sorts by newest, right by hottest, and either one reloads the current screen at
     * once with the new order.
     */
    private SegmentationSwitch.SegmentChangedListener mSegmentChangedListener = new SegmentationSwitch.SegmentChangedListener()
    {
        @Override
        public void onSegmentChange(boolean setLeft)
        {
            if (setLeft)
            {
                mOrder = VoisnapAPI.SORTBY_NEWEST;
                isLeftSegment = true;
            }
            else
            {
                mOrder = VoisnapAPI.SORTBY_HOTTEST;
                isLeftSegment = false;
            }

            switch (mPageStatus)
            {
            case VoisnapApplication.SCREEN009_SNAP_LIST:
                updateChips();
                break;
            case VoisnapApplication.SCREEN013_USERS_PAGE:
                updateUserChips();
                break;
            case VoisnapApplication.SCREEN015_MY_PAGE:
                updateMyChips();
                break;
            }

        }
    };
    
    private View.OnClickListener onTabClickListener = new View.OnClickListener()
    {
	
	@Override
	public void onClick(View v)
	{
	    
	    // Remembered so that a tap on the tab already selected causes no reload and so that the
	    // old tab can be deselected.
	    int beforeSelected = mSelectedTag009;

	    if (v == mBtnTag[0])
	    {
		mSelectedTag009 = 0;
		mSelectBookId = VoisnapAPI.BOOK_HAPPY;
	    }
	    else if (v == mBtnTag[1])
	    {
		mSelectedTag009 = 1;
		mSelectBookId = VoisnapAPI.BOOK_HEALING;
	    }
	    else if (v == mBtnTag[2])
	    {
		mSelectedTag009 = 2;
		mSelectBookId = VoisnapAPI.BOOK_CUTE;
	    }
	    else if (v == mBtnTag[3])
	    {
		mSelectedTag009 = 3;
		mSelectBookId = VoisnapAPI.BOOK_FUNNY;
	    }
	    else if (v == mBtnTag[4])
	    {
		mSelectedTag009 = 4;
		mSelectBookId = VoisnapAPI.BOOK_SURPRISE;
	    }

	    // A change of category restarts at one unit of items; the highlight is moved after the
	    // reload has been started.
	    if (beforeSelected != mSelectedTag009){		
		mGetSize = GET_SIZE_UNIT;
		updateChips();
		mBtnTag[beforeSelected].setSelected(false);
		mBtnTag[mSelectedTag009].setSelected(true);
	    }
	}
    };
    
    /**
     * Shared by the toolbar buttons, the back button and the own-page tab buttons; each view
     * handles only the buttons its screen created.
     */
    private View.OnClickListener onClickButtonListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v) {
	    if(v == mBtnSetting){
				
		fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN017_SETUP_MENU,null);
		
	    }else if(v == mBtnView){
		Bundle args = new Bundle();
		fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN009_SNAP_LIST,args);
	    }else if(v == mBtnStartRec){
		Bundle args = new Bundle();
		// Tells the host to clear the back stack when going to the start screen.
		args.putBoolean("clear_backstack", true);
		fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN003_START,args);
	    }else if(v == mBtnMyPage){
		Bundle args = new Bundle();
		fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN015_MY_PAGE, args);
	    }else if (v == mBtnBack) {
		getActivity().onBackPressed();
	    }else if(v==mBtnPosted){
		// Each own-page tab button reloads only when it changes the tab, and resets the item count
		// to one unit first.
		if(mSelectedTag015 != VoisnapApplication.TAG_POSTED){
		    tagSelected015(VoisnapApplication.TAG_POSTED);
		    mGetSize = GET_SIZE_UNIT;
		    updateMyChips();
		}
	    }else if(v==mBtnLocalSaved){
		if(mSelectedTag015 != VoisnapApplication.TAG_LOCALSAVED){
		    tagSelected015(VoisnapApplication.TAG_LOCALSAVED);
		    mGetSize = GET_SIZE_UNIT;
		    updateMyChips();
		}
	    }else if(v==mBtnFavorite){
		if(mSelectedTag015 != VoisnapApplication.TAG_FAVORITE){
		    tagSelected015(VoisnapApplication.TAG_FAVORITE);
		    mGetSize = GET_SIZE_UNIT;
		    updateMyChips();
		}
	    }
	}
    };
    
    /**
     * Screen id 9 is a user's page and needs book_id and minenia_id; screen 11 is My page, where
     * tag_015 defaults to -1 so setTab picks the initial tab from the local item count.
     */
    public FragmentGridview(Bundle args, FragmentGridviewCallback callback){
	fragmentCallback = callback;
	// The bundle must not be null; screens other than the two below read only screen_id and keep
	// the field defaults.
	mPageStatus = args.getInt("screen_id");
	if(mPageStatus==VoisnapApplication.SCREEN013_USERS_PAGE){
	    mBookId = args.getInt("book_id");
	    mChipMineniaId = args.getString("minenia_id");
	    VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN013_USERS_PAGE;
	}else if(mPageStatus==VoisnapApplication.SCREEN015_MY_PAGE){
	    // When no tab is given, -1 is stored, and setTab later replaces it with a real tag.
	    mSelectedTag015 = args.getInt("tag_015", -1);
	    VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN015_MY_PAGE;
	}
    }
    

    /**
     * Registered only on the own page; the action offered depends on the tab, and returning true
     * consumes the press so no click follows.
     */
    private AdapterView.OnItemLongClickListener mIconLongClickListener = new AdapterView.OnItemLongClickListener(){
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
	    if(mPageStatus == VoisnapApplication.SCREEN015_MY_PAGE){
		switch(mSelectedTag015){
		case VoisnapApplication.TAG_POSTED:
		    showQuickActionDeleteVoisnap(v, mVoiceImageSet.get(position));
		    break;
		case VoisnapApplication.TAG_LOCALSAVED:
		    showQuickActionDeleteLocalChip(v, mVoiceImageSet.get(position));
		    break;
		case VoisnapApplication.TAG_FAVORITE:
		    showQuickActionRemoveFavorite(v, mVoiceImageSet.get(position));
		    break;
		}
	    }
	    return true;
	}
    };
	    		    
    /**
     * Result of the last remote delete, written by the worker thread before it dismisses the
     * progress dialog and read afterwards by mDeleteFinishListener.
     */
    private boolean mThreadResult;
    
    /**
     * Used only by deleteVoisnap's progress dialog: on success it reloads the own page, and
     * otherwise it shows the delete error.
     */
    private DialogInterface.OnDismissListener mDeleteFinishListener = new DialogInterface.OnDismissListener()
    {
	public void onDismiss(DialogInterface dialog)
	{
	    if(mThreadResult){
		updateMyChips();
	    } else {
		mGuiHelper.raiseToast(getString(R.string.s0517_delete_voisnap_error));
	    }
	}
    };
	    	
    /**
     * Opens the detail screen for the tapped item; the arguments differ by screen and tab, as the
     * branches below show.
     */
    private AdapterView.OnItemClickListener mIconClickListener = new AdapterView.OnItemClickListener(){
	public void onItemClick(AdapterView<?> parent, View v, int position, long id){
	    Bundle args = new Bundle();
	    VoiceImage image = mVoiceImageSet.get(position);
	    switch(mPageStatus){
	    case VoisnapApplication.SCREEN009_SNAP_LIST:
		args.putInt("book_id", mSelectBookId);
		args.putInt("chip_id",	image.getChipId());
		fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN010_SNAP,args);
		break;
	    case VoisnapApplication.SCREEN013_USERS_PAGE:
		args.putInt("book_id", image.getBookId());
		args.putInt("chip_id",	image.getChipId());
		fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN014_USERS_SNAP,args);
		break;
	    case VoisnapApplication.SCREEN015_MY_PAGE:
		switch(mSelectedTag015){
		case VoisnapApplication.TAG_POSTED:
		    args.putInt("book_id", image.getBookId());
		    // Posted and favorite items pass the linked chip id, while local items pass their chip
		    // id as a database id to the edit screen.
		    args.putInt("chip_id", image.getLinkChipId());
		    args.putInt("selected_tag", mSelectedTag015);
		    fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN016_MY_SNAP,args);
		    break;
		case VoisnapApplication.TAG_LOCALSAVED:
		    args.putInt("db_id", image.getChipId());
		    fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN007_EDIT,args);
		    break;
		case VoisnapApplication.TAG_FAVORITE:
		    args.putInt("book_id", image.getBookId());
		    args.putInt("chip_id", image.getLinkChipId());
		    // Favorites open the normal snap screen with its favorite button turned off.
		    args.putBoolean("enable_favor_button", false);
		    fragmentCallback.transitNextFragment(VoisnapApplication.SCREEN010_SNAP,args);
		    break;
		}
		break;
	    }
	}
    };
    
    /**
     * Reloads on every resume, so the grid is refreshed when the user returns from a detail
     * screen; the user page also fetches the profile again.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        
        switch (mPageStatus)
        {
        case VoisnapApplication.SCREEN009_SNAP_LIST:
            updateChips();
            break;
        case VoisnapApplication.SCREEN013_USERS_PAGE:
            updateUserChips();
            postUserProfileRequest();
            break;
        case VoisnapApplication.SCREEN015_MY_PAGE:
            updateMyChips();
            break;
        }

    }

    private void updateChips()
    {
        updateChips(mSelectBookId, false);
    }

    private void updateUserChips()
    {
        updateChips(mBookId, true);
    }

    /**
     * Picks the book for the current own-page tab; the local tab uses book 0, and updateChips then
     * loads from local storage instead of the API.
     */
    private void updateMyChips()
    {
        int bookId = 0;
        if (mSelectedTag015 == VoisnapApplication.TAG_POSTED)
        {
            bookId = mSettingManager.getAuthInfo().getBookId()[AuthInfo.VOISNAP_LINK_BOOK];
        }
        else if (mSelectedTag015 == VoisnapApplication.TAG_LOCALSAVED)
        {
            bookId = 0;
        }
        else
        {
            bookId = mSettingManager.getAuthInfo().getBookId()[AuthInfo.VOISNAP_FAVOR_BOOK];
        }
        updateChips(bookId, false);
    }

    /**
     * Full reload: shows a progress dialog, loads on a new thread into mVoiceImageSet, then on the
     * UI thread makes a new pager and adapter; isTag013 is passed through to the API call.
     */
    private void updateChips(final int bookId, final boolean isTag013)
    {
        final Dialog dialog = mGuiHelper.createCustomProgressDialog();
        dialog.show();
        Thread th = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The lock is taken on the fragment, not on mVoiceImageSet that the body replaces,
                // so two overlapping loads exclude each other.
                synchronized (FragmentGridview.this)
                {                    
                    try
                    {
                        // The source depends on the screen and tab at the moment the thread runs,
                        // not when the reload was requested.
                        if (mPageStatus == VoisnapApplication.SCREEN015_MY_PAGE && mSelectedTag015 == VoisnapApplication.TAG_LOCALSAVED)
                        {
                            mVoiceImageSet = loadImagesFromLocalStorage(bookId, 1);
                        }
                        else
                        {
                            mVoiceImageSet = loadImages(bookId, 1, isTag013);
                        }
                    }
                    catch (VoisnapAPIException e)
                    {
                        VoisnapApplication.log("updateChips() VoisnapAPIException " + e.getMessage(), e);
                        // A failed load leaves an empty collection, so the grid is cleared rather
                        // than showing stale items.
                        mVoiceImageSet = new VoiceImageCollection();
                        mGuiHelper.raiseToast(getString(R.string.s0503_read_image_err));
                    }
                    catch (IOException e)
                    {
                        VoisnapApplication.log("updateChips() IOException");
                        mVoiceImageSet = new VoiceImageCollection();
                    }
                    finally
                    {
                        // The dialog is dismissed on every path, including failures.
                        dialog.dismiss();
                    }

                    // Skipped once the fragment has detached; the adapter step checks again
                    // because the activity can go away before the posted task runs.
                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            
                            @Override
                            public void run() 
                            {
                        	// A new pager on every full reload, so later pull gestures start from
                        	// the listener's state.
                        	mPager = new PageCollectionKeeper2<VoiceImage>(mProcessListener);
                        	
                        	if(getActivity() != null){
                        	    ImageAdapter adapter = new ImageAdapter(getActivity(), mVoiceImageSet);
                        	    mGridView.setAdapter(adapter);
                        	    mGridView.invalidate();
                        	}
                            }
                        });
                    }
                }
            }
        });
        th.start();
    }

    /**
     * Requests mGetSize items starting at position 1 in the current sort order; the user page uses
     * the id from the arguments, and the own page uses the signed-in user's id.
     */
    private VoiceImageCollection loadImages(int bookId, int offset, boolean isTag013) throws VoisnapAPIException, IOException
    {
        VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity().getApplicationContext());
        VoiceImageCollection images = null;
        switch (mPageStatus)
        {
        case VoisnapApplication.SCREEN009_SNAP_LIST:
            // The category list calls the overload without a user id or isTag013 flag.
            images = api.getVoiceImageList(mSettingManager.getAuthInfo(), bookId, mOrder, 1, mGetSize);
            break;
        case VoisnapApplication.SCREEN013_USERS_PAGE:
	    String chipMineniaId = mChipMineniaId;
            images = api.getVoiceImageList(mSettingManager.getAuthInfo(), bookId, isTag013, chipMineniaId, mOrder,
                    1, mGetSize);
            break;
        case VoisnapApplication.SCREEN015_MY_PAGE:
            chipMineniaId = mSettingManager.getAuthInfo().getMineniaId();
            images = api.getVoiceImageList(mSettingManager.getAuthInfo(), bookId, isTag013, chipMineniaId, mOrder,
                    1, mGetSize);
            break;
        }

        return images;
    }

    /**
     * Reads the locally saved items in the current order, starting at the given offset and
     * returning up to mGetSize items.
     */
    private VoiceImageCollection loadImagesFromLocalStorage(int bookId, int offset) throws VoisnapAPIException, IOException{
	
	VoisImageAPILocalStorage localConnector = VoisImageAPILocalStorage.createImageAPILocalStorage(getActivity().getApplicationContext());
	
	return localConnector.getVoiceImageList(mSettingManager.getAuthInfo(), bookId, mOrder, offset, mGetSize);
    }
    
    /**
     * Builds grid cells for one collection; a new instance is made on every reload instead of
     * changing this one.
     */
    private class ImageAdapter extends ArrayAdapter<VoiceImage>{
	private VoiceImageCollection voiceImages;
	
	public ImageAdapter(Context context, VoiceImageCollection voiceImages){
	    super(context, 0, voiceImages);	    
	    this.voiceImages = voiceImages;
	    VoisnapApplication.log(getClass().getSimpleName() + " size is " + voiceImages.size());	   
	}
	    
	public View getView(int position, View convertView, ViewGroup parent){
	    View v = convertView;
	    // Recycled cells keep their size; a new cell is a square one quarter of the grid's width,
	    // so a 720-pixel grid gives 180 by 180 cells.
	    if (v == null){
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		v = layoutInflater.inflate(R.layout.cell_snap, null);
		int w = mGridView.getWidth()/4;
		v.setLayoutParams(new AbsListView.LayoutParams(w,w));
	    }
	    
	    AsyncImageView aImageView = (AsyncImageView)v.findViewById(R.id.cell_snap);
	    VoiceImage info = voiceImages.get(position);
	    
	    // The monochrome look marks local items, and the share icon is cleared for private posted
	    // items and shown for the rest.
	    if(mPageStatus == VoisnapApplication.SCREEN015_MY_PAGE){
		if(mSelectedTag015 == VoisnapApplication.TAG_LOCALSAVED){
		    aImageView.setMonochrome(true);
		}else if(mSelectedTag015 == VoisnapApplication.TAG_POSTED){
		    ImageView iv = (ImageView)v.findViewById(R.id.cell_imageShare);
		    if(info.isPrivate()){
			iv.setImageResource(0);
		    }else{
			iv.setImageResource(R.drawable.share);
		    }
		}
	    }
	    
	    final String url = info.getThumbnailUrl();
	    VoisnapApplication.log(getClass().getSimpleName() + "pos:" + position + " url:" + url);
	    // An empty URL starts no load, and the cell keeps whatever image it had.
	    if (!url.equals(""))
	    {
		// The view's tag holds the URL last requested for it, so a recycled cell is loaded again
		// only when its URL has changed.
		if (aImageView.getTag() == null)
		{
		    getThumbnailImage(url, aImageView);
		}
		else
		{
		    String tag = (String) aImageView.getTag();
		    if (!tag.equals(url))
		    {
			getThumbnailImage(url, aImageView);
		    }
		}
	    }
	    
	    TextView textViewTime = (TextView)v.findViewById(R.id.cell_time);	    	    
	    String time = info.getDetail();
	    
	    // Detail holds a duration in milliseconds; integer division drops the fraction, so "4500"
	    // shows as "4s", and any non-numeric value shows "Unknown".
	    if(StringEx.isNumeric(time)){
		int sec = Integer.parseInt(time)/1000;
		textViewTime.setText(String.valueOf(sec) + "s");
	    }else{
		textViewTime.setText("Unknown");
	    }
	    
	    return v;
	}

	/**
	 * Tags the view with the URL first, then uses the shared image cache if it holds the image,
	 * and otherwise starts a download task for the view.
	 */
	private void getThumbnailImage(String url, AsyncImageView aImageView)
	{
	    aImageView.setTag(url);
	    // Key is the URL path with slashes turned into dots, so "/t/1.jpg" becomes ".t.1.jpg";
	    // unlike the profile key it has no user id in front.
	    String key = Uri.parse(url).getPath().replaceAll("/", ".");
	    if (VoisnapApplication.gImageCache.hasImage(key))
	    {
		aImageView.setImageBitmap(VoisnapApplication.gImageCache.getImage(key));
		aImageView.StopLoading();
	    }
	    else
	    {
		ThumbnailDownloder task = new ThumbnailDownloder(aImageView, VoisnapApplication.gImageCache, url);
		task.execute();
	    }
	}
    }
    
    /**
     * Fetches the profile of the user whose page this is on a new thread, then hands the result to
     * updateUserProfilevalue on the UI thread.
     */
    private void postUserProfileRequest()
    {
        new Thread(new Runnable()
        {
            
            @Override
            public void run() 
            {
        	VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity().getApplicationContext());
                try 
                {
        	    mUserProfile = api.getProfile(mSettingManager.getAuthInfo(), mChipMineniaId);
                } 
                catch (VoisnapAPIException  e) 
                {
                    e.printStackTrace();
        	    mUserProfile = null;
        	    mGuiHelper.raiseToast(getString(R.string.s0503_read_image_err));
                } 
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                
        	if(getActivity() != null)
        	    getActivity().runOnUiThread(updateUserProfilevalue);
            }
        }).start();
    }
    
    
    /**
     * Downloads the profile picture on a new thread and sets it on the UI thread; the bitmap goes
     * only to the view, not to the image cache.
     */
    private void getUserProfileImage()
    {
        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
        	try
        	{
        	    HttpConnectionEx hdc = HttpDefaultConnection.createHttpConnection(HttpDefaultConnection.HttpExVersion.VER_2x);
        	    byte[] b = hdc.getByteRequest(mUserProfile.getPorilePicturePath(), null);
        	    Bitmap decoded = BitmapFactory.decodeByteArray(b, 0, b.length);
        	    // Bytes that do not decode to an image fall back to the default icon.
        	    if (decoded == null)
        	    {
        		decoded = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
        	    }
        	    final Bitmap bm = decoded;

        	    if(getActivity() != null)
        	    {
        		getActivity().runOnUiThread(new Runnable()
        		{
			    @Override
			    public void run() 
			    {
				synchronized (mImageProfile)
				{
				    mImageProfile.setImageBitmap(bm);
				}
			    }
        		});
        	    }
        	} catch (IOException e) {
        	    // A network failure also shows the default icon, while any other exception only
        	    // shows a toast.
        	    if (getActivity() != null) {
        		getActivity().runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
				synchronized (mImageProfile) {		   					    				    
				    mImageProfile.setImageResource(R.drawable.default_icon);				    
				}
			    }
        		});
        	    }
        	} catch (Exception e) {
        	    mGuiHelper.raiseToast(getString(R.string.s0503_read_image_err));
        	}
            }
        }).start();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// The bars are built before the grid is looked up, and they rely on the container views found
	// in onViewCreated.
	setNavigationbar();
	
	setToolbar();
	setTab();
	
	mPullRefreshGridView = (PullToRefreshGridView)getActivity().findViewById(R.id.viewImage_gridView);
	mGridView = mPullRefreshGridView.getRefreshableView();
	// Assigned here, before onResume's first load and before any listener that reads the auth info
	// can run.
	mSettingManager = VoisnapApplication.getSettingManager();
	
	mGridView.setNumColumns(4);
	mGridView.setOnItemClickListener(mIconClickListener);
	// Long press is wired only on the own page, the only screen with delete actions.
	if(VoisnapApplication.SCREEN015_MY_PAGE == mPageStatus)
	    mGridView.setOnItemLongClickListener(mIconLongClickListener);
	// Column width is half the camera container's width at this moment, while the column count
	// stays fixed at four.
	int w = getActivity().findViewById(R.id.cameraContainer).getWidth();
	mGridView.setColumnWidth(w/2);

	mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
	{           
	    @Override
	    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
	    {
		VoisnapApplication.log(getClass().getSimpleName() + " onPullDownToRefresh()");
		// Pull-down goes back to a single unit of items and to the top of the grid.
		mGetSize = GET_SIZE_UNIT;
		// Paging waits until a first full reload has made the pager.
		if (mPager != null) {
		    mPager.previousCollection(mGetSize);
		    mFirstVisiblePosition = 0;
		}
	    }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
            {
		VoisnapApplication.log(getClass().getSimpleName() + " onPullUpToRefresh()");
                // Pull-up asks for one more unit, and after the reload the view scrolls one row of
                // four below where it was.
                mGetSize += GET_SIZE_UNIT;
                if (mPager != null) {
                    mPager.nextCollection(mGetSize);
                    mFirstVisiblePosition = mGridView.getFirstVisiblePosition() + 4;
                }
            }
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
	return inflater.inflate(R.layout.fragment_gridview, container, false);
    	
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	
	// These views belong to the activity layout, not to this fragment's view, so they are found
	// through the activity.
	mTabLayout = (LinearLayout)getActivity().findViewById(R.id.tab);
	mNavigationbar = (LinearLayout)getActivity().findViewById(R.id.navigationBar);
	mToolbar = (LinearLayout)getActivity().findViewById(R.id.toolBar);
	mDummyView = getActivity().findViewById(R.id.dummyView);
	
    }

    /**
     * Fills the top bar with a title balloon plus a sort switch, or on the user page with a back
     * button and the title.
     */
    private void setNavigationbar()
    {
        ArrayList<View> viewList = new ArrayList<View>();
       
        TextOnImageView baloon = new TextOnImageView(getActivity(),R.drawable.navi_baloon, 0,0);
        baloon.setTextSize(12, Typeface.SANS_SERIF, Typeface.BOLD);

        switch(mPageStatus){
        case VoisnapApplication.SCREEN009_SNAP_LIST:
            mNavigationbar.setBackgroundResource(R.drawable.navi_bg_above);
            baloon.setText(R.string.screen009);

            // Created with isLeftSegment so that a rebuilt bar keeps the sort side chosen earlier.
            mSegSwitch = new SegmentationSwitch(getActivity(), isLeftSegment,
                    R.drawable.navi_segment_new, R.drawable.navi_segment_hot);
            mSegSwitch.setOnSegmentChangedListener(mSegmentChangedListener);
            
            viewList.add(baloon);
            viewList.add(mSegSwitch); 
            setViews(mNavigationbar, viewList, new int[] { 3, 2 }, true);
            break;
            
        case VoisnapApplication.SCREEN013_USERS_PAGE:
            mNavigationbar.setBackgroundResource(R.drawable.navi_bg);
            baloon.setText(R.string.screen013);
           
            mBtnBack = new TextOnImageView(getActivity(), R.drawable.navi_general_normal,
                    R.drawable.navi_general_pressed, 0);
            mBtnBack.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
            mBtnBack.setText(R.string.s0705_back);
            mBtnBack.setTextColorResource(R.color.voisnap_navi_btn_text);
            mBtnBack.setOnClickListener(onClickButtonListener);

            viewList.add(mBtnBack);
            viewList.add(baloon);
            // A blank view fills the third slot so that the three-slot arrangement keeps its
            // shape.
            viewList.add(new View(getActivity()));//ダミーボタン
            setViews(mNavigationbar, viewList, new int[] { 1, 3, 1 }, true);
            break;

        case VoisnapApplication.SCREEN015_MY_PAGE:
            mNavigationbar.setBackgroundResource(R.drawable.navi_bg);
            baloon.setText(R.string.screen015);

            mSegSwitch = new SegmentationSwitch(getActivity(), isLeftSegment,
                    R.drawable.navi_segment_new, R.drawable.navi_segment_hot);
            mSegSwitch.setOnSegmentChangedListener(mSegmentChangedListener);
            
            viewList.add(baloon);
            viewList.add(mSegSwitch);
            setViews(mNavigationbar, viewList, new int[] { 3, 2 }, true);
            break;
        }
    }
    
    /**
     * Builds the tab strip: five category tabs, none for the user page, or the own page's
     * three-button bar.
     */
    private void setTab(){
	

	ArrayList<View> views = new ArrayList<View>();
	switch(mPageStatus){
	case VoisnapApplication.SCREEN009_SNAP_LIST:
	    mTabLayout.setBackgroundResource(R.drawable.navi_bg_below);
	    
	    mBtnTag[0] = mGuiHelper.createImageView(R.drawable.tab_happy_unselected, R.drawable.tab_happy_selected, R.drawable.tab_happy_unselected);
	    mBtnTag[1] = mGuiHelper.createImageView(R.drawable.tab_healing_unselected, R.drawable.tab_healing_selected, R.drawable.tab_healing_unselected);
	    mBtnTag[2] = mGuiHelper.createImageView(R.drawable.tab_cute_unselected, R.drawable.tab_cute_selected, R.drawable.tab_cute_unselected);
	    mBtnTag[3] = mGuiHelper.createImageView(R.drawable.tab_funny_unselected, R.drawable.tab_funny_selected, R.drawable.tab_funny_unselected);
	    mBtnTag[4] = mGuiHelper.createImageView(R.drawable.tab_surprise_unselected, R.drawable.tab_surprise_selected, R.drawable.tab_surprise_unselected);
	    
	    for (View v : mBtnTag) {
		views.add(v);
		v.setOnClickListener(onTabClickListener);
	    }
	    
	    setViews(mTabLayout, views, new int[] { 1, 1, 1, 1, 1 }, false);
	    // The remembered index restores the highlight when the bar is rebuilt.
	    mBtnTag[mSelectedTag009].setSelected(true);
	    
	    break;
	case VoisnapApplication.SCREEN013_USERS_PAGE:	//タブなし
	    setViews(mTabLayout, null, null, false);
	    // With no tabs, the dummy view is hidden as well.
	    mDummyView.setVisibility(View.GONE);
	    break;
	case VoisnapApplication.SCREEN015_MY_PAGE:	//Tab015
	    mTabLayout.setBackgroundResource(0);
	    
	    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
	    View inflateView = layoutInflater.inflate(R.layout.tabbar015_mypage, null);
	    
	    mBtnPosted		= inflateView.findViewById(R.id.btn_posted);
	    mBtnLocalSaved	= inflateView.findViewById(R.id.btn_localsaved);
            mBtnFavorite	= inflateView.findViewById(R.id.btn_favorite);
	    
            mBtnPosted.setOnClickListener(onClickButtonListener);
            mBtnLocalSaved.setOnClickListener(onClickButtonListener);
            mBtnFavorite.setOnClickListener(onClickButtonListener);
	    
	    
	    views.add(inflateView);
	    setViews(mTabLayout, views, new int[]{1},false);
	    
	    // With no tab given, the choice is made from the local item count: 0 opens the posted tab,
	    // and any other count opens the local tab.
	    if(mSelectedTag015 == -1){
		VoisImageAPILocalStorage localConnector = VoisImageAPILocalStorage.createImageAPILocalStorage(
			getActivity().getApplicationContext());
		
		try {
		    int count = localConnector.getVoiceImageCount();
		    
		    if(count==0){
			mSelectedTag015 = VoisnapApplication.TAG_POSTED;
			tagSelected015(VoisnapApplication.TAG_POSTED);
		    }else{
			mSelectedTag015 = VoisnapApplication.TAG_LOCALSAVED;
			tagSelected015(VoisnapApplication.TAG_LOCALSAVED);
		    }
		} catch (VoisnapAPIException e) {
		    mGuiHelper.raiseToast("VoisnapAPIException");
		    e.printStackTrace();
		    // If the count cannot be read, the posted tab is used.
		    tagSelected015(VoisnapApplication.TAG_POSTED);
		}
	    }else if(mSelectedTag015 == VoisnapApplication.TAG_POSTED){
		tagSelected015(VoisnapApplication.TAG_POSTED);
	    }else if(mSelectedTag015 == VoisnapApplication.TAG_LOCALSAVED){
		tagSelected015(VoisnapApplication.TAG_LOCALSAVED);
	    }else{
		tagSelected015(VoisnapApplication.TAG_FAVORITE);
	    }
	    
	}
    }

    /**
     * Builds the bottom bar; the list and own-page screens get navigation buttons, and the user
     * page gets a profile panel.
     */
    private void setToolbar()
    {
        ArrayList<View> views = new ArrayList<View>();
        // Brand icon shown last in both button layouts; it has no click listener.
        View voisnap = mGuiHelper.createImageView(0, 0, R.drawable.tool_bg_unselected, R.drawable.tool_icon_voisnap);

        switch (mPageStatus)
        {
        case VoisnapApplication.SCREEN009_SNAP_LIST:

            mBtnSetting = mGuiHelper.createImageView(R.drawable.tool_bg_pressed, 0,
                    R.drawable.tool_bg_unselected, R.drawable.tool_icon_setting);
            mBtnSetting.setOnClickListener(onClickButtonListener);
            // The button for the current screen is drawn selected and gets no listener, as is the
            // my-page button on the own page below.
            mBtnView = mGuiHelper.createImageView(0, 0, R.drawable.tool_bg_selected, R.drawable.tool_icon_view);
            mBtnStartRec = mGuiHelper.createImageView(R.drawable.tool_bg_center_pressed, 0,
                    R.drawable.tool_bg_center_normal, R.drawable.tool_icon_rec);
            mBtnStartRec.setOnClickListener(onClickButtonListener);
            mBtnMyPage = mGuiHelper.createImageView(R.drawable.tool_bg_pressed, 0, R.drawable.tool_bg_unselected,
                    R.drawable.tool_icon_mypage);
            mBtnMyPage.setOnClickListener(onClickButtonListener);

            views.add(mBtnSetting);
            views.add(mBtnView);
            views.add(mBtnStartRec);
            views.add(mBtnMyPage);
            views.add(voisnap);

            setViews(mToolbar, views, new int[] { 2, 2, 3, 2, 2 }, false);
            break;

        case VoisnapApplication.SCREEN013_USERS_PAGE:
            // ゲリドビューの高さ確保のためにトルバーの高さを変更
            // Screen 9 shows the profile in the toolbar, so the bar is made 80 dp tall.
            mToolbar.getLayoutParams().height = mGuiHelper.getPixelFromDip(getActivity(), 80);

            // ゲリドビューの下端を確保する
            View gridviewBottomPadding = getActivity().findViewById(R.id.gridviewBottomPadding);
            // Padding of 70 dp under the grid keeps its last row clear of the 80 dp toolbar.
            gridviewBottomPadding.getLayoutParams().height = mGuiHelper.getPixelFromDip(getActivity(), 70);
            gridviewBottomPadding.requestLayout();

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View inflateView = layoutInflater.inflate(R.layout.toolbar013_userpage, null);

            views.add(inflateView);
            setViews(mToolbar, views, new int[] { 1 }, false);

            // These views are the ones filled in by updateUserProfilevalue and
            // getUserProfileImage, so they exist only on the user page.
            mImageProfile = (ImageView) inflateView.findViewById(R.id.imageProfile);
            mTextUsername = (TextView) inflateView.findViewById(R.id.textView_nickname);
            mTextMessage = (TextView) inflateView.findViewById(R.id.textView_profile_message);

            break;

        case VoisnapApplication.SCREEN015_MY_PAGE:

            mBtnSetting = mGuiHelper.createImageView(R.drawable.tool_bg_pressed, 0, R.drawable.tool_bg_unselected,
                    R.drawable.tool_icon_setting);
            mBtnSetting.setOnClickListener(onClickButtonListener);

            mBtnView = mGuiHelper.createImageView(R.drawable.tool_bg_pressed, 0, R.drawable.tool_bg_unselected,
                    R.drawable.tool_icon_view);
            mBtnView.setOnClickListener(onClickButtonListener);

            mBtnStartRec = mGuiHelper.createImageView(R.drawable.tool_bg_center_pressed, 0,
                    R.drawable.tool_bg_center_normal, R.drawable.tool_icon_rec);
            mBtnStartRec.setOnClickListener(onClickButtonListener);

            mBtnMyPage = mGuiHelper.createImageView(0, 0, R.drawable.tool_bg_selected, R.drawable.tool_icon_mypage);

            views.add(mBtnSetting);
            views.add(mBtnView);
            views.add(mBtnStartRec);
            views.add(mBtnMyPage);
            views.add(voisnap);

            setViews(mToolbar, views, new int[] { 2, 2, 3, 2, 2 }, false);
            break;
        }
    }
    
    /**
     * Stores the tag and highlights exactly one of the three own-page buttons; any tag other than
     * posted or local highlights favorites.
     */
    private void tagSelected015(int tag){
	mSelectedTag015 = tag;
	if(tag == VoisnapApplication.TAG_POSTED){
	    mBtnPosted.setSelected(true);
	    mBtnLocalSaved.setSelected(false);
	    mBtnFavorite.setSelected(false);
	}else if(tag == VoisnapApplication.TAG_LOCALSAVED){
	    mBtnPosted.setSelected(false);
	    mBtnLocalSaved.setSelected(true);
	    mBtnFavorite.setSelected(false);
	}else{
	    mBtnPosted.setSelected(false);
	    mBtnLocalSaved.setSelected(false);
	    mBtnFavorite.setSelected(true);
	}
    }
    
    /**
     * Pops up a single delete action over the pressed cell; choosing it closes the popup and asks
     * for confirmation before deleting the local item.
     */
    private void showQuickActionDeleteLocalChip(View v, final VoiceImage voiceImage)
    {
	final QuickAction qa = new QuickAction(v);
	qa.setLayoutStyle(QuickAction.STYLE_CENTER);
	// Local items are deleted by their own chip id.
	final int chipId = voiceImage.getChipId();
		
	ActionItem actionDelete = new ActionItem();
	actionDelete.setTitle(getString(R.string.s0402_quickaction_delete));
	actionDelete.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_delete));
		
	actionDelete.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		Dialog dlg;
		DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {		    
			deleteLocalChip(chipId);
		    }
		};
		dlg = mGuiHelper.createAlertDialog("", getString(R.string.s0603_confirm_delete_voisnap),cl,getString(R.string.s0402_quickaction_delete));
		dlg.show();
		qa.dismiss();
	    }
	});
		
	qa.addActionItem(actionDelete);
	qa.show();
    }
	    
    /**
     * Same popup flow as the other actions, but confirming removes the item from favorites through
     * the API.
     */
    private void showQuickActionRemoveFavorite(View v, final VoiceImage voiceImage)
    {
	final QuickAction qa = new QuickAction(v);
	qa.setLayoutStyle(QuickAction.STYLE_CENTER);
	// Favorites are removed by their chip id; the book id is captured but not used by
	// deleteFavorite.
	final int chipId = voiceImage.getChipId();
	final int bookId = voiceImage.getBookId();
		
	ActionItem actionDelete = new ActionItem();
	actionDelete.setTitle(getString(R.string.s0405_quickaction_remove_favor));
	actionDelete.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_delete));
		
	actionDelete.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		Dialog dlg;
		DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {		    
			deleteFavorite(chipId,bookId);
		    }
		};
		dlg = mGuiHelper.createAlertDialog("", getString(R.string.s0604_confirm_delete_favorite),cl,getString(R.string.s0402_quickaction_delete));
		dlg.show();
		qa.dismiss();
	    }
    });
		
		qa.addActionItem(actionDelete);
		qa.show();
	    }
	    
    /**
     * Same popup flow as the others, for deleting one of the user's posted items on the server.
     */
    private void showQuickActionDeleteVoisnap(View v, final VoiceImage voiceImage)
    {
	final QuickAction qa = new QuickAction(v);
	qa.setLayoutStyle(QuickAction.STYLE_CENTER);
   		
	// Posted items are deleted by their linked chip id, the same id the click listener uses to
	// open them.
	final int chipId = voiceImage.getLinkChipId();
	final int bookId = voiceImage.getBookId();
		
	ActionItem actionDelete = new ActionItem();
	actionDelete.setTitle(getString(R.string.s0402_quickaction_delete));
	actionDelete.setIcon(getResources().getDrawable(android.R.drawable.ic_menu_delete));
		
	actionDelete.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		Dialog dlg;
		DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {		    
			deleteVoisnap(bookId,chipId);
		    }
		};
		dlg = mGuiHelper.createAlertDialog("", getString(R.string.s0603_confirm_delete_voisnap),cl,getString(R.string.s0402_quickaction_delete));
		dlg.show();
		qa.dismiss();
	    }
    });
		
		qa.addActionItem(actionDelete);
		qa.show();
	    }
    
    /**
     * Deletes synchronously on the calling thread with book 0, then reloads the own page; errors
     * only show a toast naming the exception type.
     */
    private void deleteLocalChip(final int chipId)
    {
	VoisImageAPILocalStorage localConnector = VoisImageAPILocalStorage.createImageAPILocalStorage(
		getActivity().getApplicationContext());
	try {
	    localConnector.deleteVoiceImageDetail(mSettingManager.getAuthInfo(), 0, chipId);
	    updateMyChips();

	} catch (VoisnapAPIException e) {
	    mGuiHelper.raiseToast("VoisnapAPIException");
	    e.printStackTrace();
	} catch (IOException e) {
	    mGuiHelper.raiseToast("IOException");
	    e.printStackTrace();
	}
    }
    
    /**
     * Deletes a posted item on a new thread behind a progress dialog; the reload or error toast
     * happens in mDeleteFinishListener when the dialog is dismissed.
     */
    private void deleteVoisnap(final int bookId, final int chipId)
    {	    	
	final Dialog progressDialog = mGuiHelper.createCustomProgressDialog(mDeleteFinishListener,false);
	progressDialog.show();
	// Cleared before the thread starts, so an exception leaves false and the dismiss listener
	// shows the error.
	mThreadResult = false;
		
	new Thread(new Runnable()
	{
	    public void run()
	    {
		VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity().getApplicationContext());
		try 
		{	    
		    mThreadResult = api.deleteVoiceImageDetail(mSettingManager.getAuthInfo(), bookId, chipId);
		}
		catch (VoisnapAPIException e)
		{
		    VoisnapApplication.log(getClass().getSimpleName() + "deleteVoisnap() VoisnapAPIException");
		    e.printStackTrace();
		}
		catch (IOException e)
		{
		    VoisnapApplication.log(getClass().getSimpleName() + "deleteVoisnap() IOException");
		    e.printStackTrace();
		}
		// Dismissed after mThreadResult is written, which lets the dismiss listener see this
		// call's result.
		progressDialog.dismiss();
	    }
	}).start();
    }
    
    /**
     * Removes a favorite on a new thread; a false result or an exception shows the favorite error,
     * and success reloads the own page.
     */
    private void deleteFavorite(final int chipId, final int bookId)
    {
        final Thread th = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(getActivity());
                try
                {
                    boolean ret = api.deleteMyFavorite(mSettingManager.getAuthInfo(), chipId);
                    if (!ret)
                    {
                        VoisnapApplication.log("Failed to delete favorite, because of exec api");
                        mGuiHelper.raiseToast(getString(R.string.s0514_set_err_favor));
                    }
                    else
                    {
                    	// The reload is posted to the UI thread because updateMyChips shows a
                    	// progress dialog; it is skipped once the fragment has detached.
                    	if (getActivity() != null)
                    	getActivity().runOnUiThread(new Runnable()
                    	{
                            @Override
                            public void run() {
                        	updateMyChips();						        	
                            }
                    	});
                    }
                }
                catch (VoisnapAPIException e)
                {
                    VoisnapApplication.log("Failed to delete favorite, because of exec api", e);
                    mGuiHelper.raiseToast(getString(R.string.s0514_set_err_favor));
                }
                catch (IOException e)
                {
                    VoisnapApplication.log("Failed to delete favorite, because of no response", e);
                    mGuiHelper.raiseToast(getString(R.string.s0514_set_err_favor));
                }
            }
        });
        
        th.start();
    }
}
