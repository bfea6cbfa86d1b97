package com.devuni.helper;

public class TimerHandler extends android.os.Handler
{
}
