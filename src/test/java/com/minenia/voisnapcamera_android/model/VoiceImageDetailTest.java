package com.minenia.voisnapcamera_android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a snap's detail carries through a Parcel (to the post service) and through its extra JSON. */
@RunWith(RobolectricTestRunner.class)
public class VoiceImageDetailTest {

	private static VoiceImageDetail detail() {
		VoiceImageDetail d = new VoiceImageDetail(42);
		d.setImagePath("/data/photo.jpeg");
		d.setVoicePath("/data/voice.mp4");
		d.setMineniaId("me");
		d.setTitle("summer");
		d.setMemoryDate("2013-01-02 03:04:05");
		d.setPrivate(true);
		d.setRecorindTime(5000, 2000);
		return d;
	}

	@Test
	public void parcelRoundTrip() {
		Parcel p = Parcel.obtain();
		detail().writeToParcel(p, 0);
		p.setDataPosition(0);
		VoiceImageDetail d = VoiceImageDetail.CREATOR.createFromParcel(p);
		p.recycle();

		assertEquals("/data/photo.jpeg", d.getImageAbsolutePath());
		assertEquals("/data/voice.mp4", d.getVoiceAbsolutePath());
		assertEquals("me", d.getMineniaId());
		assertEquals("summer", d.getTitle());
		assertEquals("2013-01-02 03:04:05", d.getMemoryDate());
		assertTrue(d.isPrivate());
		assertEquals(3000, d.getBeforeRecordingTime());
		assertEquals(2000, d.getAfterRecordingTime());
	}

	@Test
	public void extraJsonRoundTrip() throws JSONException {
		VoiceImageDetail d = new VoiceImageDetail();
		assertEquals(-1, d.getAfterRecordingTime());
		d.setExtraJSONObject(detail().toExtraJSONObject().toString());
		assertEquals(5000, d.getTotalRecordingTime());
		assertEquals(2000, d.getAfterRecordingTime());
	}

	@Test(expected = JSONException.class)
	public void extraJsonWithoutRecordInfo() throws JSONException {
		new VoiceImageDetail().setExtraJSONObject("{\"record_total\":5000}");
	}
}
