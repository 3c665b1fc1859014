/*
 * A Gallery subclass that adds nothing and only passes both constructors through.
 */
package com.melletix.melletix.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The Gallery MatChedUserProfile pages its pictures with.
 */
public class ExtendedGallery extends Gallery {

	public ExtendedGallery(Context context) {
		super(context);
	}

	/**
	 * The constructor used when the gallery is inflated from XML.
	 */
	public ExtendedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
