/*
 * Exercises the device-side snap store against Robolectric's application. Each test resets the
 * store's singleton and builds snaps from a real JPEG and voice file in the cache directory. The
 * checks are that creating a snap moves its files into a "contents" folder and makes a 128 by 128
 * thumbnail, that listing puts the newest first, that reading back keeps the fields, and that
 * deleting removes all three files. Counts are taken relative to the starting count.
 */
package com.minenia.voisnapcamera_android.localstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.VoiceImage;
import com.minenia.voisnapcamera_android.model.VoiceImageCollection;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Snaps kept on the device: create, list, read back, delete. */
@RunWith(RobolectricTestRunner.class)
public class VoisImageAPILocalStorageTest {

	/**
	 * Its id "me" is what getMineniaId is expected to return after a read-back.
	 */
	private final AuthInfo me = new AuthInfo("token", "me", new int[] { 1, 2 }, 1);
	private VoisImageAPILocalStorage storage;

	@Before
	public void setUp() throws Exception {
		// a process-wide singleton: bind it to this test's application
		Field instance = VoisImageAPILocalStorage.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		storage = VoisImageAPILocalStorage.createImageAPILocalStorage(RuntimeEnvironment.getApplication());
	}

	private static VoiceImageDetail snap(String title) throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File photo = new File(dir, title + ".jpeg");
		FileOutputStream out = new FileOutputStream(photo);
		// A 320 by 240 photo, so the square 128 thumbnail asserted later comes from a 4:3 source.
		Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		File voice = new File(dir, title + ".mp4");
		Files.write(voice.toPath(), ("voice of " + title).getBytes("UTF-8"));

		VoiceImageDetail d = new VoiceImageDetail();
		d.setImagePath(photo.getPath());
		d.setVoicePath(voice.getPath());
		d.setTitle(title);
		d.setBookId(1);
		d.setPrivate(true);
		d.setMemoryDate("2013-01-02 03:04:05");
		d.setChangeDate("2013-01-02 03:04:06");
		// Read back as 3000 before and 2000 after: 5000 - 2000 = 3000, so the first argument is
		// treated as the total time.
		d.setRecordingTime(5000, 2000);
		return d;
	}

	@Test
	public void keepsListsReadsAndDeletesSnaps() throws Exception {
		VoiceImageDetail first = snap("first");
		File photo = new File(first.getImageAbsolutePath());
		byte[] photoBytes = Files.readAllBytes(photo.toPath());
		// The baseline count, since the store may already hold snaps from other tests.
		int count = storage.getVoiceImageCount();

		int firstId = storage.createVoiceImageDetail(me, first);
		// These paths are read after the create, so they are the ones it set on the detail; the
		// original photo no longer exists.
		File keptPhoto = new File(first.getImageAbsolutePath());
		File keptVoice = new File(first.getVoiceAbsolutePath());
		File thumbnail = new File(first.getThumbnailUrl());
		assertFalse(photo.exists());
		assertArrayEquals(photoBytes, Files.readAllBytes(keptPhoto.toPath()));
		assertEquals("voice of first", new String(Files.readAllBytes(keptVoice.toPath()), "UTF-8"));
		assertEquals("contents", keptPhoto.getParentFile().getName());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(thumbnail.getPath(), bounds);
		assertEquals(128, bounds.outWidth);
		assertEquals(128, bounds.outHeight);

		int secondId = storage.createVoiceImageDetail(me, snap("second"));
		// Newest first, so the second snap is at index 0 and the first at index 1.
		VoiceImageCollection list = storage.getVoiceImageList(me, 0, 0, 0, 0);
		assertEquals(count + 2, list.size());
		VoiceImage newest = list.get(0);
		assertEquals(secondId, newest.getChipId());
		assertEquals("second", newest.getTitle());
		assertEquals(firstId, list.get(1).getChipId());

		VoiceImageDetail read = storage.getVoiceImageDetail(me, firstId);
		assertEquals("first", read.getTitle());
		assertEquals("me", read.getMineniaId());
		assertTrue(read.isPrivate());
		assertEquals(3000, read.getBeforeRecordingTime());
		assertEquals(2000, read.getAfterRecordingTime());
		assertEquals(keptPhoto.getPath(), read.getImageAbsolutePath());
		assertEquals(keptVoice.getPath(), read.getVoiceAbsolutePath());
		assertEquals("2013-01-02 03:04:05", read.getMemoryDate());

		// A successful delete removes the kept photo, the voice and the thumbnail, and lowers the
		// count by one.
		assertTrue(storage.deleteVoiceImageDetail(me, 1, firstId));
		assertFalse(keptPhoto.exists());
		assertFalse(keptVoice.exists());
		assertFalse(thumbnail.exists());
		assertEquals(count + 1, storage.getVoiceImageCount());
		assertEquals(secondId, storage.getVoiceImageList(me, 0, 0, 0, 0).get(0).getChipId());
	}

	@Test(expected = VoisnapAPIException.class)
	public void refusesABlankToken() throws Exception {
		// A token of a single space counts as blank, so the call throws VoisnapAPIException
		// instead of returning a list.
		storage.getVoiceImageList(new AuthInfo(" ", "me", 1), 0, 0, 0, 0);
	}
}
