/*
 * Groups pending HTTP request handles under the class name of the Context that started them, so
 * all of a screen's requests can be cancelled together. addHandle appends to that name's list and
 * can cancel what was already there. popHandleByContext and popHandleByName cancel and remove one
 * group, while cancelAll cancels every group but keeps the keys. The map is static, so every
 * caller of getInstance sees the same groups.
 */
package com.velmerio.guider.utils;

import android.content.Context;

import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HandleManager {

	private static HandleManager mHandleManager;
	private static Map<String,ArrayList<RequestHandle>> requestHandles = new HashMap<String, ArrayList<RequestHandle>>();


	public void addHandle(RequestHandle postData, Context context) {
		addHandle(postData, context, false);
	}

	
	public void addHandle(RequestHandle postData, Context context, boolean cancelPrevious) {
		// Keyed by class name, so two live instances of the same Context class share one list.
		String name = context.getClass().getName();
		Debug.trace("addHandle---" + name);
		ArrayList<RequestHandle> requestList = getRequestListByName(name);
		if(cancelPrevious)
			cancel(requestList);
		requestList.add(postData);
		// put is needed for a newly created list, which getRequestListByName does not store.
		requestHandles.put(name, requestList);
	}

	private HandleManager() {

	}

	public static HandleManager getInstance() {
		if (mHandleManager == null) {
			mHandleManager = new HandleManager();
		}
		return mHandleManager;
	}
	
	public ArrayList<RequestHandle> getRequestListByName(String name){
		ArrayList<RequestHandle> list;
		if(requestHandles.get(name) != null)
			list = requestHandles.get(name);
		else
			list= new ArrayList<RequestHandle>();
		
		return list;
	}

	public void cancelAll(){

		Iterator<ArrayList<RequestHandle>> itera = requestHandles.values().iterator();
		while (itera.hasNext()){
			cancel(itera.next());
		}
	}
	
	public void cancel(List<RequestHandle> arrayList){
		for(RequestHandle postData : arrayList) {
			if(postData != null) {
				postData.cancel(true);
			}
		}
		if(arrayList != null) {
			arrayList.clear();
		}
	}

	/**
	 * 取消并移除该context对应的所有请求
	 * @param context
	 */
	public <T> void popHandleByContext(Context context){

		String name = context.getClass().getName();
		popHandleByName(name);
	}
	
	public <T> void popHandleByName(String name) {
		
		for (Iterator<String> ita = requestHandles.keySet().iterator(); ita.hasNext();) {
			Debug.trace("popHandleByName---" + name);
			String itName = ita.next();
			if(name.equals(itName)){
				List<RequestHandle> arrayList = getRequestListByName(name);
				cancel(arrayList);
				requestHandles.remove(name);
				break;
			}
		}
	}
}
