/*
 * Persists lists of Serializable objects through Java object serialization, in two separate ways.
 * An instance keeps a sorted list with no duplicates and at most a given size in the file at the
 * path given to its constructor. In that path, write merges new items into what get loads, sorts
 * and trims the result, and put rewrites the whole file. Both public instance methods are
 * synchronized on the instance, so a merge never interleaves with a read. The static methods
 * instead store one MenuInfo list or one PicNews list as a Base64 string under its own key in one
 * private SharedPreferences file, and each read decodes what the matching write stored.
 */
package com.eltevo.mh.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.eltevo.mh.mode.MenuInfo;
import com.eltevo.mh.mode.PicNews;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * T must be Serializable so the list can pass through ObjectOutputStream, and Comparable so
 * Collections.sort in write can order it.
 */
public class UtilSaveDate<T extends Serializable & Comparable<T>> {

	public static final String MINHANG_DATE = "MINHANG_DATE";
	public static final String PIC_KEY = "PIC_KEY";
	private static final String KEY = "KEY";
	private static final String MENU_KEY = "MENU_KEY";
	
	private final String mBuffPath;
	
	public UtilSaveDate(String buffPath) {
		mBuffPath = buffPath;
	}
	
	/**
	 * Merges list into the stored items and keeps at most cnt of them. Example: stored [1,4], list
	 * [4,2] and cnt 2. The merge gives [1,4,2], since 4 is already present by equals; sorting
	 * gives [1,2,4]; trimming drops 4, so [1,2] is written. A null list, or a cnt of zero or less,
	 * leaves the file untouched.
	 */
	public synchronized void write(List<T> list, int cnt) {
		if (list == null || cnt <= 0) {
			return;
		}
	
		List<T> buff = get();
		for(T item : list) {
			if (!buff.contains(item)) {
				buff.add(item);
			}
		}
		
		Collections.sort(buff);
		// Removes from the end so the indexes still to be visited do not shift; the items past the
		// first cnt in sort order are the ones dropped.
		for(int i = buff.size() -1; i >= cnt; --i) {
			buff.remove(i);
		}
		
		put(buff);
	}
	
	public synchronized List<T> read() {
		return get();
	}
	
	/**
	 * Overwrites the whole file each time; an I/O failure is only printed, so the caller cannot
	 * tell that the write was lost.
	 */
	private void put(List<T> list) {
		try (FileOutputStream fos = new FileOutputStream(mBuffPath);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(list);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private List<T> get() {
		List<T> result = new ArrayList<T>();
		try {
			File file = new File(mBuffPath);
			if (!file.exists()) {
				return result;
			}
			
			try (FileInputStream fis = new FileInputStream(mBuffPath);
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				// The cast is unchecked, so an element of another type fails only where it is
				// used.
				result = (List<T>) ois.readObject();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Stores the menu list under KEY, and commit writes it synchronously. NO_WRAP keeps the Base64
	 * on one line, and decoding with the same flag restores the exact bytes.
	 */
	public static void write(List<MenuInfo> data, Context context) throws IOException {
		SharedPreferences sp = context.getSharedPreferences(MINHANG_DATE, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    ByteArrayOutputStream toByte = new ByteArrayOutputStream();  
	    ObjectOutputStream oos = new ObjectOutputStream(toByte);
        oos.writeObject(data);  
	    String base64 = new String(Base64.encode(toByte.toByteArray(), Base64.NO_WRAP));  
	    editor.putString(KEY, base64);  
	    editor.commit();
	}
	
	@SuppressWarnings("unchecked")
	public static List<PicNews> readPicNews(Context context) throws Exception { 
	    SharedPreferences sp = context.getSharedPreferences(MINHANG_DATE, Context.MODE_PRIVATE);    
	    String base64 = sp.getString(PIC_KEY, null);  
	           
	    byte[] serialized = Base64.decode(base64, Base64.NO_WRAP);    
	    ByteArrayInputStream bais = new ByteArrayInputStream(serialized);  
	    ObjectInputStream ois = new ObjectInputStream(bais);  
	    return (List<PicNews>) ois.readObject();
	}
	
	public static void writePicNews(List<PicNews> data, Context context) throws IOException {
		SharedPreferences sp = context.getSharedPreferences(MINHANG_DATE, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sp.edit();
	    ByteArrayOutputStream toByte = new ByteArrayOutputStream();  
	    ObjectOutputStream oos = new ObjectOutputStream(toByte);
        oos.writeObject(data);  
	    String base64 = new String(Base64.encode(toByte.toByteArray(), Base64.NO_WRAP));  
	    editor.putString(PIC_KEY, base64);  
	    editor.commit();
	}
	
	@SuppressWarnings("unchecked")
	public static List<MenuInfo> read(Context context) throws Exception {  
	    SharedPreferences sp = context.getSharedPreferences(MINHANG_DATE, Context.MODE_PRIVATE);    
	    String base64 = sp.getString(KEY, null);  
	    byte[] serialized = Base64.decode(base64, Base64.NO_WRAP);    
	    ByteArrayInputStream bais = new ByteArrayInputStream(serialized);  
	    ObjectInputStream ois = new ObjectInputStream(bais);  
	    return (List<MenuInfo>) ois.readObject();
	}  

}
