package com.minenia.voisnapcamera_android.util.postService;

/**
 * Result of a post or an edit, as one of VoisnapApplication.POST_RESULT_*.
 */
interface IPostServiceCallBack {
	void finishPosting(int resultCode);

	void finishEditing(int resultCode);
}
