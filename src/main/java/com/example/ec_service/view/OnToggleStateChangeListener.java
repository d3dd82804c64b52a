package com.example.ec_service.view;

//切换器状态监听
public interface OnToggleStateChangeListener {
	//on 为true ；off为false
	public void onToggleStateChange(boolean flag);
}
