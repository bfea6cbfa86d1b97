package com.devuni.helper;

public class ScreenHelper
{
}
