/*
 * Tracks registered activities in one static list so they can be finished all at once by exit or
 * by class through popAct. An activity is only affected after addAct has registered it.
 */
package com.velmerio.guider.utils;

import android.app.Activity;

import java.util.ArrayList;

public class ActManager {
	private static ArrayList<Activity> mActs = new ArrayList<>();


	public void addAct(Activity act) {
		mActs.add(act);
	}

	private static ActManager mActManager;

	private ActManager() {

	}

	public static ActManager getInstance() {
		if (mActManager == null) {
			mActManager = new ActManager();
		}
		return mActManager;

	}

	public  ArrayList<Activity> getActs() {
		return mActs;
	}
	public void exit(){
		for(Activity act:mActs){
			act.finish();
		}
		mActs.clear();
	}

	/**
	 * 通过class来pop出activity
	 * @param activity
	 */
	public <T> void popAct(Class<T> activity){

		if(mActs==null||mActs.isEmpty()){
			return;
		}

		for(int i = 0; i < mActs.size(); i++){
			Activity act = mActs.get(i);
			if (act.getClass()==activity){
				act.finish();
				mActs.remove(act);
				// Step back after the removal so the element that shifted into index i is still
				// checked.
				i--;
			}
		}
	}
}
