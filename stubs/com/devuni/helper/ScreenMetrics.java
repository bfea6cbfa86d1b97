package com.devuni.helper;

public class ScreenMetrics
{
}
