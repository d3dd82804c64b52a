/*
 * Binds the abstract spinner adapter to String items, passing only the context upward.
 */
package com.example.ec_service.view;

import android.content.Context;

//自定义abstractSpinerAdapter
public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {
	public NormalSpinerAdapter(Context context) {
		super(context);
	}

}
