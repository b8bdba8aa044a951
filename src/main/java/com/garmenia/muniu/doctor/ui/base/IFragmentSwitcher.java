/*
 * Operations for placing BaseCommonFragment instances in a container: adding, replacing, or hiding
 * one and showing another.
 */
package com.garmenia.muniu.doctor.ui.base;

public interface IFragmentSwitcher {

	public void addFrag(BaseCommonFragment baseFragment);
	
	public void switchToFrag(BaseCommonFragment baseFragment);

	public void switchToFrag(BaseCommonFragment baseFragment, String tag);
	
	public void switchToFrag(BaseCommonFragment from, BaseCommonFragment to);
}
