/*
 * Marks the app as not free before the inherited onCreate setup runs.
 */
package com.ixvorio;

import android.os.Bundle;

import com.sollevo.IxvorioActivity;

public class IxvorioPaidActivity extends IxvorioActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		FREE_VERSION = false;
		super.onCreate(savedInstanceState);
	}
}
