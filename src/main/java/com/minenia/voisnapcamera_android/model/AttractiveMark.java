/*
 * An AttractiveMark is a SocialRef whose shared content id is read and written under the name
 * attractive id.
 */
package com.minenia.voisnapcamera_android.model;

import com.minenia.voisnapcamera_android.debug.VoisnapDebug;

public class AttractiveMark extends SocialRef implements VoisnapDebug {

	public int getAttractiveId(){
		return super.getContentId();
	}
	
	public void setAttractiveID(int attractiveId){
		super.setContentId(attractiveId);
	}
}
