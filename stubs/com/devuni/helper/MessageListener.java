package com.devuni.helper;

public interface MessageListener
{
	void onMessage(android.os.Message msg, int what);
}
