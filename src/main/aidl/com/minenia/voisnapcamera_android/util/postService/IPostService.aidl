package com.minenia.voisnapcamera_android.util.postService;

import com.minenia.voisnapcamera_android.model.VoiceImageDetail;
import com.minenia.voisnapcamera_android.util.postService.IPostServiceCallBack;

/**
 * Posts and edits a snap off the UI thread; the registered callback gets the result.
 */
interface IPostService {
	void setPostServiceCallBack(IPostServiceCallBack callBack);

	void removePosteServiceCallBack(IPostServiceCallBack callBack);

	void postVoiceImageDetail(in VoiceImageDetail detail, boolean facebook, boolean twitter);

	void editVoiceImageDetail(in VoiceImageDetail detail, boolean facebook, boolean twitter);
}
