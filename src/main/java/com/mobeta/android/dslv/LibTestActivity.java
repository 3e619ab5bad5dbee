/*
 * Empty Activity whose onCreate only calls the superclass implementation.
 */
package com.mobeta.android.dslv;

import android.app.Activity;
import android.os.Bundle;

public class LibTestActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
