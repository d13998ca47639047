/*
 * Checks that a VoiceImageDetail built by detail() comes back with the same values after a Parcel
 * round trip and after Java serialization. It also checks that the extra JSON restores the
 * recording times, and that comment model objects compare equal by class and id. The Parcel and
 * JSON cases check how the before-recording time is derived from the total and after times.
 */
package com.minenia.voisnapcamera_android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What a snap's detail carries through a Parcel (to the post service), through serialization (to the
 * edit screen) and through its extra JSON; and when model objects are equal.
 */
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
		// Total 5000 ms with 2000 ms after the shutter; the Parcel test expects 5000 - 2000 = 3000
		// ms before it.
		d.setRecordingTime(5000, 2000);
		return d;
	}

	@Test
	public void parcelRoundTrip() {
		Parcel p = Parcel.obtain();
		detail().writeToParcel(p, 0);
		// Rewinds to the start; without it createFromParcel would read from the end of the written
		// data.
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
	public void serializationRoundTrip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(detail());
		out.close();
		VoiceImageDetail d = (VoiceImageDetail) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals("summer", d.getTitle());
		// The id given to the constructor, 42, must survive serialization.
		assertEquals(42, d.getChipId());
		assertEquals("2013-01-02 03:04:05", d.getMemoryDate());
		assertTrue(d.isPrivate());
		assertEquals("/data/voice.mp4", d.getVoiceAbsolutePath());
	}

	@Test
	public void modelObjectsAreEqualByClassAndId() {
		VoiceImageComment a = new VoiceImageComment();
		a.setId(7);
		VoiceImageComment b = new VoiceImageComment();
		b.setId(7);
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		// An object of another class is never equal, even when its text matches the id.
		assertFalse(a.equals("7"));
	}

	@Test
	public void extraJsonRoundTrip() throws JSONException {
		VoiceImageDetail d = new VoiceImageDetail();
		// A fresh detail reports -1 until recording times are set.
		assertEquals(-1, d.getAfterRecordingTime());
		d.setExtraJSONObject(detail().toExtraJSONObject().toString());
		// The total and after times, 5000 and 2000, come back from the JSON that detail() wrote.
		assertEquals(5000, d.getTotalRecordingTime());
		assertEquals(2000, d.getAfterRecordingTime());
	}

	@Test(expected = JSONException.class)
	public void extraJsonWithoutRecordInfo() throws JSONException {
		// Only the total key is given, so parsing fails with a JSONException instead of falling
		// back to defaults.
		new VoiceImageDetail().setExtraJSONObject("{\"record_total\":5000}");
	}
}
