/*
 * Caches bitmaps as compressed files named by key inside one directory, with an in-memory ImageMap
 * from key to file path deciding which files count as cached. A write compresses the bitmap into a
 * byte buffer, writes it to the key's path and only then records the key; a read looks up the path
 * and decodes the file. When maxEntry is above 0 the map deletes the oldest inserted file once the
 * count passes it, and 0 means no limit. With the reconstruction flag, the files in an existing
 * directory are loaded into the map under their file names.
 */
package jp.co.vellato.android.extension.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.minenia.voisnapcamera_android.VoisnapApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 画像をキャッシュするクラス<br>
 * キャッシュファイルの形式は初期状態ではPNGです。<br>
 */

public class ImageCache {

	/**マップ*/
	private ImageMap map;
	
	/**
	 * Used by both put methods; changing it affects only later writes, and files already written
	 * keep their format.
	 */
	private CompressFormat mCacheFormat = CompressFormat.PNG;

	/**
	 * コンストラクタ<br>
	 * キャッシュ数を無限に設定します。ファイル破棄を行わないファイルキャッシュです<br>
	 * 
	 * @param cachePath　画像キャッシュ保存先ファイルのパス
	 */
	public ImageCache(String cachePath){
		this(cachePath, false);
	}
	
	/**
	 * コンストラクタ<br>
	 * @param cachePath 画像キャッシュ保存先ファイルのパス
	 * @param maxEntry キャッシュを行う数
	 */
	public ImageCache(String cachePath, int maxEntry){
		this(cachePath, maxEntry, false);
	}
	/**
	 * コンストラクタ<br>
	 * 指定したキャッシュパスにファイルキャッシュを行います。<br>
	 * 再構成フラグがtrueの場合<br>
	 * キャッシュファイルにファイルが存在する場合、すべてのファイルをキャッシュマップに格納します。<br>
	 * キャッシュ数を無限に設定します。ファイル破棄を行わないファイルキャッシュです。<br>
	 * 
	 * @param cachePath 画像キャッシュ保存先ファイルのパス
	 * @param reconstruction 再構成フラグ
	 */
	public ImageCache(String cachePath, boolean reconstruction){
		this(cachePath, 0, reconstruction);
	}

	
	/**
	 * コンストラクタ<br>
	 * @param cachePath 画像キャッシュ保存先ファイルのパス
	 * @param maxEntry キャッシュを行う数
	 * @param reconstruction
	 */
	public ImageCache(String cachePath, int maxEntry, boolean reconstruction){
		
		// Zero is allowed and means the map never evicts.
		if(maxEntry < 0){
			throw new IllegalArgumentException("MaxEntry must be more than 0. at ImageCache#Imagecache");
		}
		
		map = new ImageMap(cachePath, maxEntry);
		
		File dir = new File(map.getCacheDir());
		
		if(!dir.exists()){
			dir.mkdir();
		}
		else{
			// When the flag is false, files already in the directory stay out of the map, so
			// hasImage and getImage treat them as absent until they are put again.
			if(reconstruction){
				final File[] fileList = dir.listFiles();
				
				if(fileList != null){
					reconstructCacheMap(fileList);
				}
				else{
					VoisnapApplication.log("File[] is null, may be not found directory path");
				}
			}
		}		
	}
	
	/**
	 * キャッシュ保存ディレクトリをもとにキャッシュマップを再構成する<br>
	 * @param list ファイルリスト
	 */
	private void reconstructCacheMap(File[] list){
		
		for(int i = 0; i < list.length; i++) {
			// The file name becomes the key, which matches getCachePath joining the directory and
			// the key.
			map.put(list[i].getName(), list[i].getAbsolutePath());
		}
	}
	
	/**
	 * 指定したキーのBitmap画像を取得します。<br>
	 * 画像が存在しない場合はnullを返します。<br>
	 * @param key
	 * @return
	 */
	public Bitmap getImage(String key){
		
		String path = map.get(key);
		Bitmap bmp = null;
		if(path != null){
			// decodeFile yields null when the file is gone or can't be decoded, so a mapped key
			// can still return null.
			bmp = BitmapFactory.decodeFile(path);
		}
		else{
			VoisnapApplication.log("There is no cache image of " + key + " at ImageCache#getImage");
		}
		
		return bmp;
	}	
	
	/**
	 * 指定したキーにてBitmap画像を追加します。<br>
	 * 画像は品質100にて変換されます。<br>
	 * @param key
	 * @param img
	 */
	public void putImage(String key, Bitmap img){

		//バイトストリーム
		ByteArrayOutputStream bos = null;
		//ファイルストリーム
		FileOutputStream fos = null;
		String path = map.getCachePath(key);

		try{
			bos = new ByteArrayOutputStream();
			img.compress(mCacheFormat, 100, bos);

			fos = new FileOutputStream(path);		
			fos.write(bos.toByteArray(), 0, bos.toByteArray().length);
			fos.flush();
			
			// The key is recorded only after the file write succeeds; on IOException the map is
			// left as it was.
			map.put(key, map.getCachePath(key));
		}
		catch(IOException ie){
			VoisnapApplication.log("failed to write image byte data, may be file not found or disk error at ImageCache#putImage");
		}
		finally{
			try {
				if(bos != null){
					bos.close();
				}
				if(fos != null){
					fos.close();
				}
			} catch (IOException e) {
				VoisnapApplication.log("failed to close file stream at ImageCache#putImage");
			}
		}
		
	}

	/**
	 * 指定したキーのキャッシュされている画像を削除します<br>
	 * ファイルが存在しない場合は削除を行いません<br>
	 * 削除に成功した場合にtrueを返します。 <br>
	 * @param key
	 * @return
	 */
	public boolean deleteImage(String key){
		String path = map.getCachePath(key);
		
		boolean ret = false;
		
		File f = new File(path);
		
		// The map entry is dropped only when the file was really deleted, so a missing file
		// returns false and leaves any stale entry for hasImage to clear.
		if(f.delete()){
			map.remove(key);
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * 指定したキーにてBitmap画像を追加します。<br>
	 * 画像は設定されたキャッシュ形式で変換されます。品質が0以下の場合は100を用います。<br>
	 * 
	 * @param key
	 * @param img
	 * @param quality
	 * @throws IOException
	 */
	public void putOptImage(String key, Bitmap img, int quality) throws IOException{
		
		// For example -5 becomes 100 and 80 stays 80; PNG, the default format, is lossless and
		// ignores the value.
		quality = (quality <= 0) ? 100 : quality;  
		
		//画像が存在するか否かはわからないがキーからパスだけは生成
		String path = map.getCachePath(key);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		img.compress(mCacheFormat, quality, bos);
		
		// Unlike putImage, IO errors here reach the caller, and the map is not updated.
		FileOutputStream fos = new FileOutputStream(path);		
		fos.write(bos.toByteArray(), 0, bos.toByteArray().length);
		fos.flush();
		
		map.put(key, map.getCachePath(key));
		
		if(bos != null){
			bos.close();
		}
		if(fos != null){
			fos.close();
		}
		
	}
	
	/**
	 * 存在する画像数を取得します。<br>
	 * @return
	 */
	public int getSize(){
		return map.size();
	}
	
	/**
	 * 指定したキーを持つキャッシュ画像が存在するかどうかをboolean値にて返します。<br>
	 * マップに値があり、ファイルが実在しない場合はリストから削除を行います。<br>
	 * @param key
	 * @return
	 */
	public boolean hasImage(String key){

		boolean ret = false;
		
		if(map.containsKey(key)){
			File f = new File(map.cacheDir + File.separator + key);
			if(f.exists()){
				ret = true;
			}
			else{
				//キャッシュマップと実体が食い違っている場合は内部マップから削除を行う
				map.remove(key);
			}
			
		}
		
		return ret;
	}
	
	/**
	 * キャッシュしたイメージのファイルをすべて削除します<br>
	 * 対象フォルダ下のすべてのファイルが対象です。
	 */
	public void clearCache(){
		File f = new File(map.getCacheDir());
		
		final File[] images = f.listFiles();
		
		if(images != null){
			
			for(int i = 0; i < images.length; i++){
				
				// Subdirectories are skipped and failed deletes are not reported, yet the whole
				// map is cleared; when listFiles returns null the map is kept.
				if(images[i].isFile()){
					images[i].delete();
				}
			}
			
			map.clear();
		}
		
	}
	
	/**
	 * キャッシュ保存先のパスを取得します
	 * @return
	 */
	public String getCacheDir(){
		return map.cacheDir;
	}
	
	/**
	 * 内部のマップクラスです。<br>
	 * 最大保持数を超えた場合は最も古いキャッシュファイルを削除します。<br>
	 */
	private class ImageMap extends LinkedHashMap<String, String>{
		
		private static final long serialVersionUID = 1L;
		
		private String cacheDir;
		private int maxEntry = 0;
		
		ImageMap(String path, int maxEntry){
			cacheDir = path;
			this.maxEntry = maxEntry;
		}
	
		public String getCacheDir(){
			return cacheDir;
		}
		public String getCachePath(String key){
			return cacheDir + File.separator + key;
		}
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			boolean ret = false;
			// LinkedHashMap calls this after each put; with its default insertion order the eldest
			// is the first key added, and re-putting a key does not move it. With maxEntry 2, a
			// third put deletes the first file; if that delete fails the entry stays and the map
			// grows past maxEntry.
			if(maxEntry > 0 && size() > maxEntry){
				
				File f = new File(getCachePath(eldest.getKey()));
				
				if(f.delete()){
					ret = true;
				}
				else{
					ret = false;		
				}
			}
	
			return ret;
		}
	}

	public Bitmap.CompressFormat getCacheFormat() {
		return mCacheFormat;
	}

	public void setCacheFormat(Bitmap.CompressFormat mCacheFormat) {
		this.mCacheFormat = mCacheFormat;
	}
	
	
}
