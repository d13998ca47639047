/*
 * Shows a pull-to-refresh list of comments in one of two modes, chosen by the "screen_id" bundle
 * value. SCREEN005 is a notice list of comments across all chips since the last saved comment id.
 * SCREEN012 lists the comments on one chip and book and adds a panel for posting new ones. Each
 * onResume starts a worker thread that fetches through getCommentList, then on the UI thread swaps
 * mItems and rebuilds the adapter and pager in updateListView; posting and deleting reload the
 * list the same way. Network work runs on plain threads, and results are handed back with
 * runOnUiThread only while an activity is still attached.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minenia.voisnapcamera_android.R;
import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.Comment;
import com.minenia.voisnapcamera_android.model.CommentCollection;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;
import com.minenia.voisnapcamera_android.util.PageCollectionKeeper2;
import com.minenia.voisnapcamera_android.util.ThumbnailDownloder;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.vellato.android.extension.StringEx;
import jp.co.vellato.android.extension.net.HttpConnectionEx;
import jp.co.vellato.android.extension.net.HttpDefaultConnection;
import jp.co.vellato.android.uiframework.widget.AsyncImageView;
import jp.co.vellato.android.uiframework.widget.TextOnImageView;

import lanvatix.products.quickaction.lib.ActionItem;
import lanvatix.products.quickaction.lib.QuickAction;

/**
 * Relies on mGuiHelper and setViews inherited from FragmentBase for dialogs, toasts, focus and the
 * navigation bar layout.
 */
public class FragmentListviewComment extends FragmentBase {

	/**
	 * Implemented by the host; transitNextFragment receives a VoisnapApplication screen constant
	 * and a Bundle of ids, and it is the only one of the two methods this class calls.
	 */
	public interface FragmentListviewCommentCallback {
		public void onButtonClick(String chip_id);
		public void transitNextFragment(int nextScreen, Bundle data);
	}
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	
	/**
	 * Rows of the current list; each load replaces it with a new collection, and both item
	 * listeners index it with position-1.
	 */
	private CommentCollection mItems;
	private SocialCommentListAdapter mAdapter;
	private FragmentListviewCommentCallback fragmentCallback;
	/**
	 * Screen constant read from "screen_id"; every switch and check uses it to pick notice mode or
	 * chip mode, and any other value leaves the titles unset and fetches nothing.
	 */
	private int mPageStatus;
	private VoisnapSettingManager mSettingManager;
	private TextView mInputComment;
	private TextOnImageView mBtnBack;
	private LinearLayout mNavigationbar;
	private ImageView mImageProfile;
	private View mBtnSendComment;
	/**
	 * Newest comment id seen in notice mode; it stays 0 when nothing was fetched, and onDestroy
	 * skips saving a 0.
	 */
	private int mCommentId;
	private int mChipId;
	private int mBookId;
	
	/**
	 * Page size step: mGetSize starts at 10, grows by 10 on each pull-up (10, 20, 30) and falls
	 * back to 10 on pull-down.
	 */
	private static final int GET_SIZE_UNIT = 10;
	private int mGetSize =GET_SIZE_UNIT;
	
	/**
	 * Created in updateListView, so it stays null until the first load has finished; both pull
	 * listeners check for that.
	 */
	private PageCollectionKeeper2<Comment> mPager;
	/**
	 * Row to scroll to after a pull reload: 0 after pull-down, one past the first visible row
	 * after pull-up.
	 */
	private int mFirstVisiblePosition;
	
	/**
	 * data must be non-null; missing "book_id" or "chip_id" keys read as 0. The global current
	 * screen is set to SCREEN012 whatever mode is passed.
	 */
	public FragmentListviewComment( Bundle data ,FragmentListviewCommentCallback callback ){
		VoisnapApplication.gCurrentScreen = VoisnapApplication.SCREEN012_COMMENT_VIEW;
		fragmentCallback =  callback;
		mPageStatus = data.getInt("screen_id");
		mSettingManager = VoisnapApplication.getSettingManager();
		mBookId=data.getInt("book_id");
		mChipId=data.getInt("chip_id"); 
		VoisnapApplication.log("FragmentListviewComment : book_id:" + mBookId + " chip_id:" + mChipId);
	};

	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, so coming back to this fragment always refetches with the current
		// mGetSize.
		getComments(mBookId, mChipId);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// mInputComment is set in setWidget, so this needs onActivityCreated to have run; the
		// keyboard is hidden even in notice mode, where the input panel is gone.
		InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mInputComment.getWindowToken(), 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The saved id is what getCommentList passes to the next notice fetch through
		// getLatestCommentId.
		if (mCommentId!=0) {
			mSettingManager.setLatestCommentId(mCommentId);
			VoisnapApplication.log(this.getClass().getSimpleName() + " onDestroy() mCommentId:" + mCommentId);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    // setWidget must run first: it looks up mNavigationbar, which setNavigationbar then fills.
	    setWidget();
	    setNavigationbar();
    	// Static fallback image shared by every ThumbnailDownloder; it is decoded again on each
    	// activity creation.
    	ThumbnailDownloder.errBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_listview, container, false);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    
	/**
	 * Fills the bar with three views in order: the back button, a balloon title picked by mode,
	 * and an empty View as the third slot; the array {1, 3, 1} gives one number per view in that
	 * same order.
	 */
	private void setNavigationbar(){
		mNavigationbar.setBackgroundResource(R.drawable.navi_bg);
        
		ArrayList<View> viewList = new ArrayList<View>();

		TextOnImageView titleView = new TextOnImageView(getActivity(),
				R.drawable.navi_baloon, 0, 0);
		titleView.setTextSize(12, Typeface.SANS_SERIF, Typeface.BOLD);

		switch (mPageStatus) {
		case VoisnapApplication.SCREEN005_COMMENT_NOTICE:
			titleView.setText(R.string.screen005);
			break;
		case VoisnapApplication.SCREEN012_COMMENT_VIEW:
			titleView.setText(R.string.screen012);
			break;
		default:
			break;
		}

		mBtnBack = new TextOnImageView(getActivity(),
				R.drawable.navi_general_normal, R.drawable.navi_general_pressed,
				0);
		mBtnBack.setTextSize(10, Typeface.SANS_SERIF, Typeface.BOLD);
		mBtnBack.setText(R.string.s0705_back);
		mBtnBack.setTextColorResource(R.color.voisnap_navi_btn_text);

		// The back button shares onClickButtonListener with the send button, which tells them
		// apart by reference.
		mBtnBack.setOnClickListener(onClickButtonListener);
		
		viewList.add( mBtnBack );
		viewList.add( titleView );
		viewList.add( new View(getActivity()) );
		
		setViews( mNavigationbar, viewList , new int[]{1, 3, 1} , true);

	}
	
	@SuppressWarnings("unchecked")
	private List<Comment> getCommentList(){
		List<Comment> ret = new ArrayList<Comment>(0);
		
		VoisnapAPI api =  VoisnapAPIFactory.createVoisImageAPI(getActivity().getApplicationContext());
		AuthInfo info = mSettingManager.getAuthInfo();
		try{
			switch (mPageStatus) {
			case VoisnapApplication.SCREEN005_COMMENT_NOTICE:
				// Notice mode asks for page 1 with up to 100 comments after the saved id; the
				// first entry's id is kept for onDestroy to save and is also published globally.
				int commentId = mSettingManager.getLatestCommentId();
				ret = api.getCommentAtAll(info, 1, 100, commentId);
				if(ret.size() != 0){
					mCommentId = ret.get(0).getCommentId();
					VoisnapApplication.gLatestCommentId = mCommentId;
				}
				break;
			case VoisnapApplication.SCREEN012_COMMENT_VIEW:
				// Chip mode always asks for page 1 and widens the size instead of paging; after
				// two pull-ups this requests 30 comments.
				ret = api.getCommentCollection(info, mChipId, mBookId, 1, mGetSize);
				break;
			default:
				break;
			}
		}catch(VoisnapAPIException e){
			VoisnapApplication.log(e.getMessage(), e);
			mGuiHelper.raiseToast(getString(R.string.s0515_get_comment_error));
			
		}catch(IOException e){
			VoisnapApplication.log(e.getMessage(), e);
			mGuiHelper.raiseToast(getString(R.string.s0515_get_comment_error));
		}
		
		return ret;	
	}
	
	private void setWidget()
	{
		// Lookups go through the activity, so the fragment's inflated layout must already be in
		// the activity's hierarchy, as it is by onActivityCreated.
		mPullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.view_list_ListView);
		// BOTH makes both the pull-down and the pull-up listeners below fire.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullToRefreshListView.getRefreshableView();
        
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            	VoisnapApplication.log(this.getClass().getSimpleName() + " onPullDownToRefresh()");
            	// Pull-down goes back to the first 10 comments and the top row.
            	mGetSize=GET_SIZE_UNIT;
            	if( mPager!=null )
            	{
                	mPager.previousCollection(mGetSize);
                	mFirstVisiblePosition = 0;
            	}
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            	VoisnapApplication.log(this.getClass().getSimpleName() + " onPullUpToRefresh()");
            	mGetSize+=GET_SIZE_UNIT;            	
            	// As on pull-down, paging waits until updateListView has run at least once.
            	if( mPager!=null )
            	{
            	mPager.nextCollection(mGetSize);
            	// Example: if row 4 is the first visible row, onPostExecute later calls
            	// setSelection(5).
            	mFirstVisiblePosition = mListView.getFirstVisiblePosition() + 1;            	
            	}
            }
        });
		
		TextView captionLeft = (TextView) getActivity().findViewById(R.id.bar_caption_left);
		TextView captionRight = (TextView) getActivity().findViewById(R.id.bar_caption_right);
		View panelComment = getActivity().findViewById(R.id.panel_comment);
		mNavigationbar = (LinearLayout) getActivity().findViewById(R.id.navigationBar);
		mImageProfile = (ImageView) getActivity().findViewById(R.id.imageProfile);

		mBtnSendComment = getActivity().findViewById(R.id.button_sendComment);
		mBtnSendComment.setOnClickListener( onClickButtonListener );
		// Stays disabled until mTextWatcher sees non-blank text.
		mBtnSendComment.setEnabled(false);
		
		mInputComment = (TextView) getActivity().findViewById(R.id.editText_comment);
		mInputComment.addTextChangedListener(mTextWatcher);

		// Notice mode hides the input panel; chip mode shows it, hides the right caption and loads
		// the user's own profile picture.
		switch (mPageStatus) {
		case VoisnapApplication.SCREEN005_COMMENT_NOTICE:
			captionLeft.setText(getString(R.string.s0202_caption_commented));
			panelComment.setVisibility(View.GONE);

			break;
		case VoisnapApplication.SCREEN012_COMMENT_VIEW:
			captionLeft.setText(getString(R.string.s0202_caption_commented));
			captionRight.setVisibility(View.GONE);
			panelComment.setVisibility(View.VISIBLE);

			// create my profile
			getMyProfile();
			break;
		default:
			break;
		}

	}

	private void getMyProfile()
	{
		// The profile call blocks, so it runs here; image changes are posted with runOnUiThread,
		// while toasts are raised straight from this thread through mGuiHelper.
		Thread th = new Thread( new Runnable() {
			@Override
			public void run() {
				VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI( getActivity() );
			    VoisnapSettingManager setting =  new VoisnapSettingManager(getActivity());

  				try {
  					final UserProfile profile = api.getProfile( setting.getAuthInfo() , null );
  					
  					// A null profile and an API exception both toast; an IOException is only
  					// logged.
  					if( profile == null )
  					{
  						VoisnapApplication.log( "Failed to get userprofile, because of exec api" );
  						mGuiHelper.raiseToast( getString( R.string.s0516_get_data_error ) );
  					}
  					else
  					{
  						if(getActivity()!=null)
  						getActivity().runOnUiThread( new Runnable() {
							@Override
							public void run() {
								// A blank picture path shows the failure icon at once; otherwise
								// setProfileImage starts a second thread to download the picture.
								if( !StringEx.isBlank( profile.getPorilePicturePath() ) )
			  						setProfileImage( profile.getPorilePicturePath() );
								else{
			  						Bitmap bm = BitmapFactory.decodeResource( getResources() , R.drawable.icon_failure ) ; 
			  						mImageProfile.setImageBitmap(bm);
								}
							}
  						});
  						
  					}
  				} catch (VoisnapAPIException e) {
  					VoisnapApplication.log( "Failed to get userprofile, because of exec api" , e );
  					mGuiHelper.raiseToast( getString( R.string.s0516_get_data_error ) );
  				} catch (IOException e) {
  					VoisnapApplication.log( "Failed to get userprofile, because of no response" , e );
  				}
			}
		});
		
		th.start();		
	}
	
	/**
	 * Downloads url on its own thread and decodes it; bytes that do not decode, or an IOException,
	 * fall back to the failure icon.
	 */
	private void setProfileImage( final String url )
    {
    	Thread th = new Thread( new Runnable(){

			@Override
			public void run() {
				Bitmap bm = null;
		    	HttpConnectionEx connection = HttpDefaultConnection.createHttpConnection( HttpDefaultConnection.HttpExVersion.VER_2x );
		    	try {
		    		byte[] b ;
		    		b = connection.getByteRequest(url, null);
					bm = BitmapFactory.decodeByteArray(b, 0, b.length);
					
		    		if( bm == null ) 
		    		{
		    			bm = BitmapFactory.decodeResource( getResources() , R.drawable.icon_failure ) ; 
		    		}
				} catch (IOException e) {
					VoisnapApplication.log( e.getMessage() , e );
					mGuiHelper.raiseToast( "Failed to read Picture Image" );
					bm = BitmapFactory.decodeResource( getResources() , R.drawable.icon_failure ) ; 
				}finally{
					
					// The finally block posts the resulting bitmap, downloaded or fallback, while
					// an activity is attached.
					final Bitmap bitmap = bm;
					if(getActivity()!=null)
					getActivity().runOnUiThread( new Runnable() {
						@Override
						public void run() {
							mImageProfile.setImageBitmap( bitmap );
						}
					} );
				}
			}}
    	);
    	
    	th.start();
    }	
	
	/**
	 * Shows a progress dialog on the calling thread, then posts on a worker thread; the dialog is
	 * dismissed there after success or either failure.
	 */
	private void postComment( final String comment , final int chipId , final int bookId)
  	{
		final Dialog dialog = mGuiHelper.createCustomProgressDialog();
	  	dialog.show();		

	  	Thread th = new Thread( new Runnable() {
				
			@Override
			public void run()
			{
				VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI( getActivity() );
				Comment c = new Comment();
				c.setChipId( chipId );
				c.setComment( comment );
				try {
					// A false return is handled like an exception: it toasts and keeps the typed
					// text.
					boolean ret = api.createComment( mSettingManager.getAuthInfo() ,bookId, chipId, c );
					
					if( !ret )
					{
						VoisnapApplication.log( "Failed to post comment, because of exec api" );
						mGuiHelper.raiseToast( getString( R.string.s0506_post_err_comment ) );
					}
					else
					{
						if(getActivity()!=null)
						getActivity().runOnUiThread( new Runnable() {
							
							@Override
							public void run() {
								// Cleared only once posted, so a failed post keeps the text to send
								// again. Clearing it also disables the send button through mTextWatcher.
								mInputComment.setText("");
								// Reloads so the new comment appears; focus then moves to the
								// profile image, away from the input field.
								getComments(mBookId, mChipId);
								mGuiHelper.forceSetFocus(mImageProfile);
							}
						} );						
					}	
				} catch (VoisnapAPIException e) {
					VoisnapApplication.log( "Failed to post comment, because of exec api" , e );
					mGuiHelper.raiseToast( getString( R.string.s0506_post_err_comment ) );
				} catch (IOException e) {
					VoisnapApplication.log( "Failed to post comment, because of no response" , e );
					mGuiHelper.raiseToast( getString( R.string.s0506_post_err_comment ) );
				}
				
				dialog.dismiss();
			}
		});
	  	
	  	th.start();	  	
	}	
	
	private View.OnClickListener onClickButtonListener = new View.OnClickListener() {
		public void onClick(View view) {
			
			// Two separate checks; a given view matches at most one of the two fields.
			if( view == mBtnBack ) {
				getActivity().onBackPressed();
			}

			if(view ==  mBtnSendComment){
				final String comment = mInputComment.getText().toString();
				postComment(comment, mChipId, mBookId);
			}
		}
	};

	
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Send is enabled only while the text is non-blank by StringEx.isBlank, so an empty
			// comment cannot be posted.
			mBtnSendComment.setEnabled(!StringEx.isBlank(s.toString()));
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};
	
	
	/**
	 * Binds mItems to a new adapter and replaces mPager, dropping any pager from an earlier load;
	 * a detached fragment skips all of it.
	 */
	private void updateListView()
	{
		if(getActivity() != null)
		{
			mAdapter = new SocialCommentListAdapter(getActivity(), R.layout.row005_012, mItems);
			mListView.setOnItemLongClickListener( mItemLongClickListener );
			mPager = new PageCollectionKeeper2<Comment>(mProcessListener);
			mListView.setAdapter(mAdapter);
			mListView.invalidate();	
			mListView.setOnItemClickListener( mItemClickListener );
		}		
	}
	
	private void getComments( int book_id, int chip_id ){
		// The dialog is dismissed on the worker thread right after the UI update is posted, so it
		// may close just before the new list appears.
		final Dialog dialog = mGuiHelper.createCustomProgressDialog();
	  	dialog.show();		

		Thread th = new Thread( new Runnable() {
			@Override
			public void run() {
				// The network call happens off the UI thread. Only the list and adapter swap is
				// posted back to the UI thread.
				final CommentCollection items = new CommentCollection(getCommentList());
				if(getActivity()!=null)
		    	getActivity().runOnUiThread(new Runnable() {
					
					@Override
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

	/**
	 * Deletes on a worker thread with no progress dialog; only a true result reloads the list, and
	 * both failure paths toast.
	 */
	private void deleteComment( final int chip_id , final int book_id , final int comment_id)
	{		
		Thread th = new Thread( new Runnable(){
			
			@Override
			public void run()
			{
				Comment comment = new Comment();
				VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI( getActivity() );
				
				comment.setChipId( chip_id );
				// The API gets the chip and comment ids inside a Comment, and the book id as a
				// separate argument.
				comment.setCommentId( comment_id );
				
				try {
					boolean ret = api.deleteComment( mSettingManager.getAuthInfo() , book_id, comment );
					
					if( !ret )
					{
						VoisnapApplication.log( "Failed to delete comment, because of exec api" );
						mGuiHelper.raiseToast( getString( R.string.s0507_delete_err_comment ) );
					}
  					else
  					{
  						if(getActivity()!=null)
  						getActivity().runOnUiThread( new Runnable() {
							@Override
							public void run() {
								getComments(mBookId, mChipId);
							}
						} );
  						
  					}
				} catch (VoisnapAPIException e) {
					VoisnapApplication.log( "Failed to delete comment, because of exec api", e );
					mGuiHelper.raiseToast( getString( R.string.s0507_delete_err_comment ) );
				} catch (IOException e) {
					VoisnapApplication.log( "Failed to delete comment, because of no response" , e );
					mGuiHelper.raiseToast( getString( R.string.s0507_delete_err_comment ) );
				}
			}
		});
		
		th.start();
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle data = new Bundle();
			String myMineniaId = mSettingManager.getAuthInfo().getMineniaId();
			// position runs one ahead of mItems, so the row at position p is mItems index p-1.
			data.putString("minenia_id", mItems.get(position-1).getMineniaID());
			
			switch (mPageStatus) {
			case VoisnapApplication.SCREEN005_COMMENT_NOTICE:
				// Notice mode always opens the commenter's user page for the chip that the comment
				// is on.
				data.putInt("chip_id", mItems.get(position-1).getChipId() );
				fragmentCallback.transitNextFragment(
						VoisnapApplication.SCREEN013_USERS_PAGE, data);
				break;
			case VoisnapApplication.SCREEN012_COMMENT_VIEW:
				// Tapping your own comment opens screen 11 with only "minenia_id". Tapping anyone
				// else's also passes the chip and a book_id of 0.
				if (myMineniaId.equals(mItems.get(position-1).getMineniaID())) {
					fragmentCallback.transitNextFragment(
							VoisnapApplication.SCREEN015_MY_PAGE, data);
				} else {
					data.putInt("chip_id", mItems.get(position-1).getChipId() );
					data.putInt("book_id", 0);
					fragmentCallback.transitNextFragment(
							VoisnapApplication.SCREEN013_USERS_PAGE, data);
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Per-row view cache, stored as the row's tag, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView textDate;
		
		TextView textName;
		
		AsyncImageView imageProfile;
		
		AsyncImageView imageThumbnail;
		
		View layoutThumbnail;
		
		TextView textComment;
	}
	
	/**
	 * Keeps its own reference to the collection it passes to ArrayAdapter, so getView reads the
	 * same rows the adapter counts.
	 */
	private class SocialCommentListAdapter extends ArrayAdapter<Comment>
	{
		private LayoutInflater inflater;
		
		private int mRowlayoutId;
		
		private CommentCollection mItems;
		
		public SocialCommentListAdapter( Context context , int textViewResourceId , CommentCollection items)
		{
			super( context, textViewResourceId , items);
			
			mItems = items;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mRowlayoutId = textViewResourceId;
		}
		
		@Override
		public View getView( int position , View convertView , ViewGroup parent )
		{
			View view;
			final  Comment sc = mItems.get(position);
			final ViewHolder h;
			
			if( convertView == null )
			{
				// Mode-dependent visibility is set only at inflation; mPageStatus does not change
				// during the fragment's life, so recycled rows keep the right setting.
				view = inflater.inflate( mRowlayoutId , null );

				h = new ViewHolder();
				
				h.imageProfile = (AsyncImageView)view.findViewById(R.id.rowList_imageProfile);
				h.imageThumbnail = (AsyncImageView)view.findViewById(R.id.rowList_imageVoiceImage);
				h.layoutThumbnail = view.findViewById(R.id.rowList_layoutVoiceImage);
				h.textDate = (TextView)view.findViewById( R.id.rowlist_textDate );
				h.textName = (TextView)view.findViewById( R.id.rowList_textName );
				h.textComment = (TextView)view.findViewById( R.id.rowlist_textComment );
				
				view.setTag( h );
				switch( mPageStatus )
				{
				case VoisnapApplication.SCREEN005_COMMENT_NOTICE:
					h.layoutThumbnail.setVisibility(View.VISIBLE);
					break;
				case VoisnapApplication.SCREEN012_COMMENT_VIEW:{
					h.layoutThumbnail.setVisibility(View.GONE);
				}break;
				default:
						break;
				}	
			}
			else
			{
				view = convertView;
				h = (ViewHolder)view.getTag();				
			}
            
			h.textDate.setText( sc.getRegistDate() );
			h.textName.setText(StringEx.isBlank( sc.getName() ) ? "Unknown" : sc.getName() );
			
			// Stops any load still running in this row before deciding what it should show.
			h.imageProfile.StopLoading();
			String url = sc.getProfileThumbnail();
			if( url != null && url.equals("") == false )
			 {
				// The tag holds the URL last requested for this view; a recycled row already
				// assigned this URL is left as it is and nothing is fetched again.
				if ( h.imageProfile.getTag() == null) {
               		getThumbnailImage(url, h.imageProfile,sc.getMineniaID());
            	} else {
                	String tag = (String) h.imageProfile.getTag();
                 	if( tag.equals( url ) == false){
                		getThumbnailImage(url, h.imageProfile,sc.getMineniaID());
                 	}
            	}
			 }
			else
			{
				// No picture, as in a newly inflated row. The tag is cleared too, so a download
				// still running for the previous URL is not shown.
				h.imageProfile.setTag( null );
				h.imageProfile.setImageBitmap( null );
			}
			
			// Chip thumbnails load only in notice mode and use an empty unique key, so their cache
			// key is just the dotted path.
			if( mPageStatus == VoisnapApplication.SCREEN005_COMMENT_NOTICE )
			{
				h.imageThumbnail.StopLoading();
				url = sc.getChipThumnail();
				if( url != null && url.equals("") == false )
				 {
					if ( h.imageThumbnail.getTag() == null) {
                   		getThumbnailImage(url, h.imageThumbnail,"");
                	} else {
	                	String tag = (String) h.imageThumbnail.getTag();
	                	if( tag.equals( url ) == false){
	                   		getThumbnailImage(url, h.imageThumbnail,"");
	                	 }
                	}
				 }
			}
			h.textComment.setText( sc.getComment() );
			
			// Set again on every bind so the listener captures this row's comment; it opens
			// SCREEN016 with that comment's chip.
			h.layoutThumbnail.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if( view == h.layoutThumbnail )
					{
						Bundle data = new Bundle();
						data.putInt("chip_id", sc.getChipId() );
						fragmentCallback.transitNextFragment(
								VoisnapApplication.SCREEN016_MY_SNAP, data);
					}
				}
			});
			
			return view;
		}
		
		/**
		 * Tags the view, then either shows a cached bitmap at once or starts a ThumbnailDownloder
		 * with the same URL and unique key; getView uses the tag to spot a row already assigned
		 * this URL.
		 */
		private void getThumbnailImage( String url , AsyncImageView imageView ,String unique_key)
		{
			//ListViewに表示する画像サムネイルが重複しないようにタグにURLを付ける
			imageView.setTag( url );
			// The cache key is the unique key followed by the URL path with slashes turned into
			// dots. For example, "abc" with "/p/1.png" gives "abc.p.1.png". Profile images use the
			// MINENIA id as the unique key, so identical paths for different users get separate
			// cache entries.
			String key = unique_key + Uri.parse(url).getPath().replaceAll("/",".");
			if( VoisnapApplication.gImageCache.hasImage( key ) )
				{
				 imageView.setImageBitmap( VoisnapApplication.gImageCache.getImage( key ) );
				 imageView.StopLoading();
			 	}else{
				 (new ThumbnailDownloder( imageView ,VoisnapApplication.gImageCache ,url, unique_key )).execute();
			 	}
		}
	}
	
	/**
	 * getCollection ignores size and refetches through getCommentList, which reads the mGetSize
	 * the pull listener has just updated.
	 */
	private PageCollectionKeeper2.ProcessListener<Comment> mProcessListener = new PageCollectionKeeper2.ProcessListener<Comment>() {

		@Override
		public void onPrepare() {
		}

		@Override
		public ArrayList<Comment> getCollection(int size) {
			VoisnapApplication.log(this.getClass().getSimpleName() + " getCollection()");
			return (ArrayList<Comment>) getCommentList() ;
		}

		@Override
		public void onPostExecute(ArrayList<Comment> items) {
			VoisnapApplication.log(this.getClass().getSimpleName() + " onPostExecute()");
			// The fragment may have been detached while the pull ran; then nothing is shown.
			if(getActivity() == null)
				return;
			// Copies the items into a new collection and a new adapter instead of changing the old
			// ones.
			mItems = new CommentCollection();                    
			
			for(final Comment comment:items){
	        	mItems.add(comment);
	        }
			mAdapter = new SocialCommentListAdapter(getActivity(), R.layout.row005_012, mItems);
	        ListView actualListView = mPullToRefreshListView.getRefreshableView();
			actualListView.setAdapter(mAdapter);
			// Ends the pull indicator before the saved row is restored.
			mPullToRefreshListView.onRefreshComplete();
			mListView.setSelection(mFirstVisiblePosition);
			
		}
	};
	
	/**
	 * Only the signed-in user's own comments in chip mode get the delete action; returning true in
	 * every case consumes the long press.
	 */
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			String myMineniaId = mSettingManager.getAuthInfo().getMineniaId();
			if (myMineniaId.equals(mItems.get(position-1).getMineniaID())) {
				if( mPageStatus == VoisnapApplication.SCREEN005_COMMENT_NOTICE )
					return true;
				
				final Comment sc = mItems.get(position-1);
				if(sc.getMineniaID().equals(mSettingManager.getAuthInfo().getMineniaId()) )
				{
					final QuickAction qa = new QuickAction(view);
					qa.setLayoutStyle(QuickAction.STYLE_CENTER);
					
					// Read once here, so the confirmed delete targets this row's comment even if
					// mItems is replaced while the dialog is open.
					final int commentId = mItems.get(position-1).getCommentId();
					final ActionItem delete = new ActionItem();
					
					delete.setTitle( getString(R.string.s0402_quickaction_delete) );
					delete.setIcon( getResources().getDrawable(android.R.drawable.ic_menu_delete) );
					delete.setOnClickListener( new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Runs only when the delete button in the dialog is pressed;
									// the chip and book ids are the fragment's, not the row's.
									deleteComment( mChipId, mBookId, commentId );
								}
							};
							
							mGuiHelper.createAlertDialog(
									"",
									getString(R.string.s0605_confirm_delete_comment),
									deleteConfirmListener,
									getString(R.string.s0402_quickaction_delete)).show();
							// The quick action closes as soon as the confirm dialog opens.
							qa.dismiss();
						}
					});
					qa.addActionItem( delete );
					qa.show();
				}
			}
			return true;
		}
	};

}
