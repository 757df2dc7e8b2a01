/*
 * Callback for a tapped list item, given a data object and the item's adapter position.
 */
package com.seltezo.beautycontest;

public interface ItemClickListener<T> {
	
	public void onItemClick(T dataObj, int position);
}
