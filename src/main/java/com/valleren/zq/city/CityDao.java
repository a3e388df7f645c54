/*
 * Reads and refreshes the city list through the provider's t_city URI rather than through the
 * database directly. syncCities converts each JSON object into a GroupCity and then into
 * ContentValues. It bulk-inserts them when the table is empty, or when the row count differs from
 * the array length, clearing the table first in that case. count, isEmpty and findCodeByName query
 * the same URI, and clear deletes every row.
 */
package com.valleren.zq.city;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valleren.zq.model.GroupCity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityDao {
	 
	public int count(Context context ){
		ContentResolver resolver = context.getContentResolver();
		String[] projection = {
			"id",
			"name",
			"code",
			"subListSize",
			"sortLetters"
		};
		
		
		// Only the row count is read, so the projection and sort order don't affect the result.
		Cursor cursor = resolver.query(CityUris.getCityUri(context), projection, null, null,"name");
		int size = cursor.getCount();
		cursor.close();
		return size; 
	}
	
	public synchronized ContentValues toContentValues(final Context context, GroupCity city){
		return city.toDB();
	}
	
	/**
	 * 返回名称为cityName的城市代码，没有则返回null
	 * @param context
	 * @param cityName
	 * @return
	 */
	public String findCodeByName(Context context, String cityName){
		ContentResolver resolver = context.getContentResolver();
		String[] projection = {
			"id",
			"name",
			"code",
			"subListSize",
			"sortLetters"
		}; 
		Cursor cursor = resolver.query(CityUris.getCityUri(context), projection, "name=?", new String[]{ cityName },"name");
		if(cursor.moveToFirst()){
			// Index 2 is code in the projection above; if several rows share cityName, the first
			// one returned wins.
			String cityCode = cursor.getString(2);
			cursor.close();
			return cityCode;
		}
		cursor.close();
		return null;
	}

	/**
	 * 将数据插入到t_city本地数据库中
	 * @param context
	 * @param jsonArray
	 */
	public synchronized void syncCities(Context context,   JSONArray jsonArray){  
		try {
			if(isEmpty(context)){  
				List<ContentValues> clist = new ArrayList<ContentValues>();
				for(int i=0; i<jsonArray.length(); i++){ 
					JSONObject jsonObject = jsonArray.optJSONObject(i); 
					clist.add(toContentValues(context, new GroupCity(jsonObject) ));
				} 
				ContentValues[] cvalues = clist.toArray(new ContentValues[0]);  
				context.getContentResolver().bulkInsert(CityUris.getCityUri(context), cvalues);
			}else{ 
				//t_city表中数据的总数与获取的jsonArray的长度不一致时再插入数据
				if(count(context)!=jsonArray.length()){
					clear(context);
				
					List<ContentValues> clist = new ArrayList<ContentValues>();
					for(int i=0; i<jsonArray.length(); i++){ 
						JSONObject jsonObject = jsonArray.optJSONObject(i); 
						clist.add(toContentValues(context, new GroupCity(jsonObject) ));
					} 
					ContentValues[] cvalues = clist.toArray(new ContentValues[0]);  
					context.getContentResolver().bulkInsert(CityUris.getCityUri(context), cvalues);
				}
			}
		} catch (Exception e) {
			// Any exception from the conversion or from the provider calls is printed and not
			// rethrown; a table cleared before the failure stays cleared.
			e.printStackTrace();
		}
	}
	
	public boolean isEmpty(Context context){
		// A cursor count is never negative, so this is true exactly when there are zero rows.
		return count(context) <= 0;
	}

	/**
	 * 清空t_city所有数据
	 * @param context
	 */
	public void clear(Context context) {
		// A null where clause reaches the provider's whole-table branch and deletes every row.
		context.getContentResolver().delete(CityUris.getCityUri(context), null, null);
	}
}
