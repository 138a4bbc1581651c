/*
 * Pages fragments in tabs from two parallel lists, fragments and titles, which every add, remove
 * and clear changes together so page i keeps title i. Returning POSITION_NONE for every page makes
 * the pager drop and rebuild all pages on each notifyDataSetChanged, so removed fragments do not
 * linger. Removal and clearing first commit the fragment transaction and run it at once, then
 * shrink the lists and notify.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
	public List<Fragment> fragments= new ArrayList<Fragment>();
	public List<String>titles = new ArrayList<String>();
	public Context context;
	public FragmentManager fragmentManager;
	
	public TabPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
		fragmentManager = fm;
	}
	//重载这个函数，才可以更高fragment
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.i("TabPagerFragmentAdapter",position+"instantiateItem");
		return super.instantiateItem(container, position);
	}

	/**
	 * Removes f from the fragment manager, then drops list entries by fixed index: a flag other
	 * than -1 with a page count other than two drops index 2, otherwise index 1 goes. Example:
	 * flag 0 with three pages removes index 2; flag -1, or exactly two pages, removes index 1.
	 */
	public void removeFragment(Fragment f,int flag){
		FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.remove(f);
			ft.commit();
			// Running pending transactions now finishes the removal before the lists shrink and
			// the pager is notified.
			fragmentManager.executePendingTransactions();
			if(flag != -1 && getCount()!=2){
				fragments.remove(2);
				titles.remove(2);
			}else{
				fragments.remove(1);
				titles.remove(1);
			}
			
		notifyDataSetChanged();
	}
	/**
	 * Unlike removal and clearing, adding does not call notifyDataSetChanged.
	 */
	public void addFragment(Fragment f,String  tabTitle){
		fragments.add(f);
		titles.add(tabTitle);
		Log.i("addFragment", fragments.size()+" ,"+titles.size());
	}
	@Override
	public int getCount() {
		return fragments.size();
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
	
	public void clearFragments(){
		// With no fragments, nothing is committed or notified.
		if(fragments.size()>0){
			FragmentTransaction ft = fragmentManager.beginTransaction();
			for(Fragment fragment : fragments)
				ft.remove(fragment);
			ft.commit();
			fragmentManager.executePendingTransactions();
			fragments.clear();
			titles.clear();
			notifyDataSetChanged();
		}
	}
}
